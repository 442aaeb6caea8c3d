/*
 * Contract for a cancellable task yielding a T: request cancellation, block until done, or fetch
 * the result.
 */
package com.raltafen.tenacioussales.cropimage;

import java.util.concurrent.ExecutionException;

public interface Cancelable<T> {
  public boolean requestCancel();

  public void await() throws InterruptedException;

  /**
   * Can throw InterruptedException while waiting or ExecutionException if producing the result
   * failed.
   */
  public T get() throws InterruptedException, ExecutionException;
}
