package com.raltafen.tenacioussales;

/**
 * One comment of a lead, as listed by CommentView: the server's id, leadid, message and logdate.
 */
public class CommentViewObject {

	private String commentId = "";
	private String leadId = "";
	private String commentName = "";
	private String commentDate = "";

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getLeadId() {
		return leadId;
	}

	public void setLeadId(String leadId) {
		this.leadId = leadId;
	}

	/**
	 * The comment text (the server's "message").
	 */
	public String getCommentName() {
		return commentName;
	}

	public void setCommentName(String commentName) {
		this.commentName = commentName;
	}

	/**
	 * The server's "logdate", "yyyy-MM-dd HH:mm:ss".
	 */
	public String getCommentDate() {
		return commentDate;
	}

	public void setCommentDate(String commentDate) {
		this.commentDate = commentDate;
	}
}
