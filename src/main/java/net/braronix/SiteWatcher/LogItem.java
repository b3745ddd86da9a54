/*
 * Mutable record of one check of a watched item, holding the item id, a long check-time serial,
 * the URL, the result text, a status code, a redirect target and a message, all set and read
 * through plain accessors.
 */
package net.braronix.SiteWatcher;

public class LogItem {

	/**
	 * The id can be set but has no getter in this class, so it is only written here.
	 */
	private int id = 0;
	private int itemId = 0;
	private long checkedDateSerial = 0;
	/**
	 * The url and result fields start as empty strings, so they are non-null until a setter stores
	 * null.
	 */
	private String url = "";
	private String result = "";
	private int statusCode = 0;
	/**
	 * The redirectedTo and message fields start as null, so readers must handle null for these
	 * two.
	 */
	private String redirectedTo;
	private String message;

	public void setId(int id) {
		this.id = id;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public long getCheckedDateSerial() {
		return checkedDateSerial;
	}

	public void setCheckedDateSerial(long checkedDateSerial) {
		this.checkedDateSerial = checkedDateSerial;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getRedirectedTo() {
		return redirectedTo;
	}

	public void setRedirectedTo(String redirectedTo) {
		this.redirectedTo = redirectedTo;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
