/*
 * Shared keys and codes that the app's screens use to pass data and tell results apart: string
 * keys for attachments, projects, a project id, an update flag and reports, a sender id string,
 * menu action ids numbered from 7000 and result codes numbered from 3000.
 */
package teldevel.com.booklet.misc;

public class Constants {
	
	/**
	 * Singular and plural keys differ ("Attachment" vs "Attachments"), so sender and receiver must
	 * use the same one for a single value and for a list.
	 */
	public static final String EXTRA_IMAGE = "Attachment";
	public static final String EXTRA_IMAGES = "Attachments";
	public static final String EXTRA_PROJECT = "Project";
	public static final String EXTRA_PROJECT_ID = "ProjectID";
	public static final String EXTRA_IS_UPDATE = "IsUpdate";
	public static final String EXTRA_PROJECT_REPORT = "ProjectReport";
	public static final String EXTRA_PROJECT_REPORTS = "ProjectReports";
	
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	

	/**
	 * Menu ids run consecutively from 7000 to 7009; a new action should take the next free number
	 * so that no two actions share an id.
	 */
	public static final int MENU_ITEM_ACTION_DELETE = 7000;
	public static final int MENU_ITEM_ACTION_START = 7001;
	public static final int MENU_ITEM_ACTION_PAUSE = 7002;
	public static final int MENU_ITEM_ACTION_RESUME = 7003;
	public static final int MENU_ITEM_ACTION_CANCEL = 7004;
	public static final int MENU_ITEM_ACTION_SUBMIT = 7005;
	public static final int MENU_ITEM_ACTION_APPROVE = 7006;
	public static final int MENU_ITEM_ACTION_REJECT = 7007;
	public static final int MENU_ITEM_ACTION_RESET_BASELINE = 7008;
	public static final int MENU_ITEM_ACTION_REASSIGN_MEMBERS = 7009;

	/**
	 * Result codes run from 3000 to 3010, kept apart from the 7000 menu range so that values from
	 * the two sets never compare equal.
	 */
	public static final int RESULT_PROJECT_CREATED = 3000;
	public static final int RESULT_ASSIGNMENT_UPDATED = 3001;
	public static final int RESULT_TASK_ADDED = 3002;
	public static final int RESULT_TASK_UPDATED = 3003;
	public static final int RESULT_TASK_DELETED = 3004;
	public static final int RESULT_CONTACT_CREATED = 3005;
	public static final int RESULT_PROFILE_IMAGE_UPDATED = 3006;
	public static final int RESULT_REPORTS_UPDATED = 3007;
	public static final int RESULT_IMAGE_ADDED = 3008;
	public static final int RESULT_IMAGES_UPDATED = 3009;
	public static final int RESULT_PROJECT_INFO_UPDATED = 3010;
}
