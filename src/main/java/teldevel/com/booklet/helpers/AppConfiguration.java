/*
 * Keeps the signed-in user's profile values in static fields backed by SharedPreferences, and
 * keeps the whole user object in a private file. setSettingConfiguration must run before any save
 * or non-string read, because the preferences handle and editor are set only there. Each getter
 * returns its cached field and reloads it from preferences when the field counts as not loaded;
 * each save sets the field and writes through. getUser and setUser cache a UserViewModel the same
 * way, turned into text by SerializationManager and stored in "USER_FILE".
 */
package teldevel.com.booklet.helpers;

import teldevel.com.booklet.ProjectBookletApp;
import teldevel.com.booklet.entities.common.UserViewModel;
import teldevel.com.booklet.managers.SerializationManager;

import android.content.SharedPreferences;

public class AppConfiguration {
    /**
     * Null until setSettingConfiguration runs; only readStringConfiguration checks for that, so
     * the other helpers need it set first.
     */
    private static SharedPreferences settings;
    /**
     * One editor is created per setSettingConfiguration call and is shared by every save helper.
     */
    private static SharedPreferences.Editor editor;
    /**
     * Preference keys; each getter and save pair reads and writes under one of these.
     */
    public static final String USER_VIEW_NAME = "UserViewName";
    public static final String USER_ID = "UserID";
    public static final String USER_Name = "UserName";
    public static final String USER_FirstName = "FirstName";
    public static final String USER_LastName = "LastName";
    public static final String USER_Mobile = "Mobile";
    public static final String USER_TOKEN = "UserToken";

    public static final String AppKey = "YOUR_APP_KEY";

    public static final String COMPANY_KEY = "CompanyKey";


    public static final String USER_PROFILE_IMAGE_URL = "UserProfileImageUrl";


    /**
     * In-memory caches; null or empty means not loaded, so a saved empty string is looked up in
     * preferences again on every get.
     */
    private static String UserProfileImageUrl;
    private static String ViewName;
    private static String Mobile;
    private static String FirstName;
    private static String LastName;
    private static String UserToken;
    private static String UserName;
    private static int UserId;


    private static String CompanyKey;

    private static UserViewModel userViewModel;

    /**
     * Replaces both the handle and the editor, so calling it again points later saves at the new
     * preferences.
     */
    public static void setSettingConfiguration(SharedPreferences _settings) {
        settings = _settings;
        editor = settings.edit();
    }

    private static void saveStringConfiguration(String preferenceName, String value) {
        editor.putString(preferenceName, value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate read sees the value.
        editor.apply();
    }

    private static void saveIntegerConfiguration(String preferenceName, int value) {
        editor.putInt(preferenceName, value);
        editor.apply();
    }

    private static void saveBoolConfiguration(String preferenceName, boolean value) {
        editor.putBoolean(preferenceName, value);
        editor.apply();

    }

    /**
     * A missing key gives false, the same as the default.
     */
    private static boolean readBoolConfiguration(String configKey) {
        if (settings.contains(configKey))
            return settings.getBoolean(configKey, false);
        else
            return false;
    }


    private static String readStringConfiguration(String configKey) {
        // Lets string getters return "" instead of failing when no preferences have been set.
        if (settings == null)
            return "";


        if (settings.contains(configKey))
            return settings.getString(configKey, "");
        else
            return "";
    }

    /**
     * A missing key gives 0, which getUserID treats as not loaded.
     */
    private static int readIntegerConfiguration(String configKey) {
        if (settings.contains(configKey))
            return settings.getInt(configKey, 0);
        else
            return 0;
    }

    public static void saveUserProfileImageUrl(String userProfileImageUrl) {
        UserProfileImageUrl = userProfileImageUrl;
        saveStringConfiguration(USER_PROFILE_IMAGE_URL, userProfileImageUrl);
    }

    public static String getUserProfileImageUrl() {
        if (UserProfileImageUrl == null || UserProfileImageUrl.isEmpty())
            UserProfileImageUrl = readStringConfiguration(USER_PROFILE_IMAGE_URL);
        return UserProfileImageUrl;
    }

    public static void saveUserToken(String token) {
        UserToken = token;
        saveStringConfiguration(USER_TOKEN, token);
    }

    public static String getUserToken() {
        if (UserToken == null || UserToken.isEmpty())
            UserToken = readStringConfiguration(USER_TOKEN);
        return UserToken;
    }

    public static String getUserFirstName() {
        if (FirstName == null || FirstName.equals(""))
            FirstName = readStringConfiguration(USER_FirstName);
        return FirstName;
    }

    public static void saveUserFirstName(String firstName) {
        FirstName = firstName;
        saveStringConfiguration(USER_FirstName, firstName);
    }

    public static String getUserLastName() {
        if (LastName == null || LastName.equals(""))
            LastName = readStringConfiguration(USER_LastName);
        return LastName;
    }

    public static void saveUserLastName(String lastName) {
        LastName = lastName;
        saveStringConfiguration(USER_LastName, lastName);
    }

    public static String getUserMobile() {
        if (Mobile == null || Mobile.equals(""))
            Mobile = readStringConfiguration(USER_Mobile);
        return Mobile;
    }

    public static void saveUserMobile(String mobile) {
        Mobile = mobile;
        saveStringConfiguration(USER_Mobile, mobile);
    }

    public static String getUserName() {
        if (UserName == null || UserName.equals(""))
            UserName = readStringConfiguration(USER_Name);
        return UserName;
    }

    public static void saveUserName(String userName) {
        UserName = userName;
        saveStringConfiguration(USER_Name, userName);
    }

    public static int getUserID() {
        // Zero or less counts as not loaded; after saveUserID(0), each call reads preferences
        // again and gets 0 back.
        if (UserId <= 0)
            UserId = readIntegerConfiguration(USER_ID);
        return UserId;
    }

    public static void saveUserID(int userID) {
        UserId = userID;
        saveIntegerConfiguration(USER_ID, userID);
    }

    public static String getViewName() {
        if (ViewName == null || ViewName.isEmpty())
            ViewName = readStringConfiguration(USER_VIEW_NAME);
        return ViewName;
    }

    public static void saveViewName(String viewName) {
        ViewName = viewName;
        // Passes the field just assigned, which holds the same value as viewName.
        saveStringConfiguration(USER_VIEW_NAME, ViewName);
    }


    public static String getCompanyKey() {
        if(CompanyKey==null || CompanyKey.isEmpty()){
            CompanyKey= readStringConfiguration(COMPANY_KEY);
         }
        return CompanyKey;
    }

    public static void setCompanyKey(String companyKey) {
        CompanyKey= companyKey;
        saveStringConfiguration(COMPANY_KEY,companyKey);

    }


    /**
     * Returns the cached user after the first load that succeeds; while the file is empty or holds
     * another type, it returns null and tries again on the next call.
     */
    public static UserViewModel getUser() {

        if (userViewModel == null) {

            // readFromFile returns "" for a missing file, and the emptiness check covers that.
            String userData = SerializationManager.readFromFile(ProjectBookletApp.getAppContext(), "USER_FILE");
            if (userData != null && !userData.equalsIgnoreCase(""))
            {
                Object obj = SerializationManager.stringToObject(userData);

                // Also rejects the null that stringToObject returns on any failure.
                if (obj instanceof UserViewModel)
                {
                    userViewModel = (UserViewModel) obj;
                }
            }
        }
        return userViewModel;
    }



    /**
     * The cache changes only after serialization gives text; if objectToString returns null,
     * neither the file nor the cache changes.
     */
    public static void setUser(UserViewModel user) {


        try {
            String userData = SerializationManager.objectToString(user);
            if (userData != null && !userData.equalsIgnoreCase(""))
            {
                // writeToFile only prints its errors, so the cache is updated even when this write
                // fails.
                SerializationManager.writeToFile(ProjectBookletApp.getAppContext(), userData, "USER_FILE");
                userViewModel = user;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


}
