/*
 * Holds the settings and check state of one watched page: its address, optional basic-auth
 * credentials, flags for page parts to skip, begin and end marker strings, a digest, a frequency
 * and counter, checked and detected dates kept both as display text and as long serials, and an
 * icon file name. Every String getter turns a stored null into an empty string, while setters
 * store any value unchanged, including null. clone gives a copy with its own String objects, and
 * ItemAdapter reads these fields to draw a list row and writes the enabled flag back.
 */
package net.braronix.SiteWatcher;

/**
 * Implements Cloneable so that super.clone in clone succeeds instead of throwing
 * CloneNotSupportedException.
 */
public class Item implements Cloneable {

	/**
	 * With these defaults a new item has zero id and order and empty strings, so getters return
	 * blanks until setters are called.
	 */
	private int id = 0;
	private int order = 0;
	/**
	 * New items start enabled; ItemAdapter toggles this from the row checkbox.
	 */
	private boolean enabled = true;
	private String title = "";
	private String url = "";
	private boolean isBasicAuthRequired = false;
	private String userName = "";
	private String password = "";
	private boolean isHeadIgnored = false;
	private boolean isScriptIgnored = false;
	private boolean isCommentIgnored = false;
	private boolean isInputIgnored = false;
	private boolean isLinkIgnored = false;
	private boolean isImageIgnored = false;
	private boolean isIdIgnored = false;
	private String digest = "";
	private String stringOfBeginning = "";
	private String stringOfEnd = "";
	private String stringIgnored = "";
	/**
	 * ItemAdapter shows counter over frequency as a row suffix only when frequency exceeds 1, so 0
	 * and 1 both show no counter.
	 */
	private int frequency = 0;
	private int counter = 0;
	/**
	 * Each date is held twice, as display text here and as a long in the matching serial field;
	 * they are set separately and nothing in this class keeps the two in step.
	 */
	private String checkedDate = "";
	private long checkedDateSerial = 0;
	private String detectedDate = "";
	private long detectedDateSerial = 0;
	/**
	 * Holds the name of a file that ItemAdapter opens through Context.openFileInput; an empty name
	 * means the row shows no icon.
	 */
	private String iconSource = "";
	private boolean isDebugMode = false;
	private double averageSize = 0;
	private long checkCount = 0;
	private boolean useRegexp = false;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getTitle() {
		// setTitle accepts null, so this returns an empty string in that case; every other String
		// getter applies the same guard.
		return (title == null ? "" : title);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return (url == null ? "" : url);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isBasicAuthRequired() {
		return isBasicAuthRequired;
	}

	public void setBasicAuthRequired(boolean isBasicAuthRequired) {
		this.isBasicAuthRequired = isBasicAuthRequired;
	}

	public String getUserName() {
		return (userName == null ? "" : userName);
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return (password == null ? "" : password);
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isHeadIgnored() {
		return isHeadIgnored;
	}

	public void setHeadIgnored(boolean isHeadIgnored) {
		this.isHeadIgnored = isHeadIgnored;
	}

	public boolean isScriptIgnored() {
		return isScriptIgnored;
	}

	public void setScriptIgnored(boolean isScriptIgnored) {
		this.isScriptIgnored = isScriptIgnored;
	}

	public boolean isCommentIgnored() {
		return isCommentIgnored;
	}

	public void setCommentIgnored(boolean isCommentIgnored) {
		this.isCommentIgnored = isCommentIgnored;
	}

	public boolean isInputIgnored() {
		return isInputIgnored;
	}

	public void setInputIgnored(boolean isInputIgnored) {
		this.isInputIgnored = isInputIgnored;
	}

	public boolean isLinkIgnored() {
		return isLinkIgnored;
	}

	public void setLinkIgnored(boolean isLinkIgnored) {
		this.isLinkIgnored = isLinkIgnored;
	}

	public boolean isImageIgnored() {
		return isImageIgnored;
	}

	public void setImageIgnored(boolean isImageIgnored) {
		this.isImageIgnored = isImageIgnored;
	}

	public boolean isIdIgnored() {
		return isIdIgnored;
	}

	public void setIdIgnored(boolean isIdIgnored) {
		this.isIdIgnored = isIdIgnored;
	}

	public String getDigest() {
		return (digest == null ? "" : digest);
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getStringOfBeginning() {
		return (stringOfBeginning == null ? "" : stringOfBeginning);
	}

	public void setStringOfBeginning(String stringOfBeginning) {
		this.stringOfBeginning = stringOfBeginning;
	}

	public String getStringOfEnd() {
		return (stringOfEnd == null ? "" : stringOfEnd);
	}

	public void setStringOfEnd(String stringOfEnd) {
		this.stringOfEnd = stringOfEnd;
	}

	public String getStringIgnored() {
		return (stringIgnored == null ? "" : stringIgnored);
	}

	public void setStringIgnored(String stringIgnored) {
		this.stringIgnored = stringIgnored;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public int getCounter() {
		return counter;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}

	public String getCheckedDate() {
		return (checkedDate == null ? "" : checkedDate);
	}

	public void setCheckedDate(String checkedDate) {
		this.checkedDate = checkedDate;
	}

	public long getCheckedDateSerial() {
		return checkedDateSerial;
	}

	public void setCheckedDateSerial(long checkedDateSerial) {
		this.checkedDateSerial = checkedDateSerial;
	}

	public String getDetectedDate() {
		return (detectedDate == null ? "" : detectedDate);
	}

	public void setDetectedDate(String detectedDate) {
		this.detectedDate = detectedDate;
	}

	public long getDetectedDateSerial() {
		return detectedDateSerial;
	}

	public void setDetectedDateSerial(long detectedDateSerial) {
		this.detectedDateSerial = detectedDateSerial;
	}

	public String getIconSource() {
		return (iconSource == null ? "" : iconSource);
	}

	public void setIconSource(String iconSource) {
		this.iconSource = iconSource;
	}

	public boolean getIsDebugMode() {
		return isDebugMode;
	}

	public void setIsDebugMode(boolean value) {
		isDebugMode = value;
	}

	public double getAverageSize() {
		return averageSize;
	}

	public void setAverageSize(double value) {
		averageSize = value;
	}

	public long getCheckCount() {
		return checkCount;
	}

	public void setCheckCount(long value) {
		checkCount = value;
	}

	public boolean useRegexp() {
		return useRegexp;
	}

	public void setUseRegexp(boolean value) {
		useRegexp = value;
	}

	@Override
	protected Item clone() {
		// Stays null if copying fails, so callers must check the result before using it.
		Item item = null;
		try
		{
			// Copies every primitive field and, at this point, shares the String references with
			// this item.
			item = (Item)super.clone();
			// Each String field then gets its own String object with the same characters, so
			// equals still matches between original and copy.
			item.title = new String(this.title);
			item.url = new String(this.url);
			item.userName = new String(this.userName);
			item.password = new String(this.password);
			item.digest = new String(this.digest);
			item.stringOfBeginning = new String(this.stringOfBeginning);
			item.stringOfEnd = new String(this.stringOfEnd);
			item.stringIgnored = new String(this.stringIgnored);
			item.checkedDate = new String(this.checkedDate);
			item.detectedDate = new String(this.detectedDate);
			item.iconSource = new String(this.iconSource);
		}
		catch (Exception e) {
			// Any exception raised while copying is swallowed and reported as a null result rather
			// than thrown.
			item = null;
		}
		return item;
	}
}
