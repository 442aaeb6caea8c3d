// Stand-in of the app's web backend: the server clock and the subscription payments the app records after a purchase.
package standin;

import java.util.Map;

import standin.Server.Reply;
import standin.Server.Req;
import standin.Store.Account;
import standin.Store.PayRequest;
import standin.Store.Payment;

final class PaymentApi {

	private PaymentApi() {
	}

	static void routes() {
		Server.ws("get_current_datetime", r -> Reply.text(Store.fmt(Store.now())));
		Server.ws("paymentTrack", PaymentApi::track);
		Server.ws("insertPaymentPaypal", PaymentApi::insert);
		Server.ws("paymentmail", PaymentApi::receipt);
	}

	/** Logs a pending payment and answers its request id. */
	private static Reply track(Req r) {
		Account a = Store.user(r.i("userId"));
		if (a == null) {
			return Reply.json(Json.obj("success", 0, "request_id", "", "message", "Unknown user"));
		}
		PayRequest q = new PayRequest();
		q.id = "REQ" + (1000 + Store.next("request"));
		q.userId = a.id;
		q.adminId = r.p("adminId");
		q.ip = r.p("ipaddrs");
		q.amount = r.p("amount");
		q.at = Store.now();
		Store.payRequests.put(q.id, q);
		return Reply.json(Json.obj("success", 1, "request_id", q.id));
	}

	/** Records a completed purchase of a pending request: the user is subscribed until a year from now. */
	private static Reply insert(Req r) {
		PayRequest q = Store.payRequests.get(r.p("request_id").trim());
		String order = r.p("orderId").trim();
		boolean used = false;
		for (Payment p : Store.payments) {
			used |= p.orderId.equals(order);
		}
		if (q == null || q.payment != null || q.userId != r.i("userId") || order.isEmpty() || used) {
			return Reply.json(Json.obj("success", 0, "message", "Error occured"));
		}
		Payment p = new Payment();
		p.orderId = order;
		p.requestId = q.id;
		p.userId = q.userId;
		p.amount = r.p("amount").isEmpty() ? q.amount : r.p("amount");
		p.at = Store.now();
		p.expiry = p.at.plusYears(1);
		q.payment = p;
		Store.payments.add(p);
		return Reply.json(Json.obj("success", 1, "message", "Payment Done", "ExpiryDate", Store.fmt(p.expiry)));
	}

	/** Records the receipt mail of a paid request. */
	private static Reply receipt(Req r) {
		PayRequest q = Store.payRequests.get(r.p("reqid").trim());
		Account a = q == null || q.payment == null ? null : Store.accounts.get(q.userId);
		if (a == null) {
			return AccountApi.fail("Unknown or unpaid request");
		}
		Map<String, Object> m = Json.obj("success", 1, "message", "Receipt sent");
		Store.mail(a.email, "Your subscription receipt", "Order " + q.payment.orderId + ", request " + q.id + ", amount " + q.payment.amount
				+ ".\nSubscribed until " + Store.fmt(q.payment.expiry) + ".", null);
		return Reply.json(m);
	}
}
