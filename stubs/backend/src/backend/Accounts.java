// Stand-in for the app's REST backend, for tests and local runs: the account endpoints (sign-in,
// email validation, registration, profile and password, password reset, device token, profile
// picture).
package backend;

import com.google.gson.JsonObject;

import java.util.Date;

import teldevel.com.booklet.entities.accounts.GenericContactViewModel;
import teldevel.com.booklet.entities.accounts.LoginResponseData;
import teldevel.com.booklet.entities.accounts.LoginViewModel;
import teldevel.com.booklet.entities.accounts.RegisterationViewModel;
import teldevel.com.booklet.entities.accounts.RegistrationResponse;
import teldevel.com.booklet.entities.accounts.UpdateProfileModel;
import teldevel.com.booklet.entities.common.UsersInvitationViewModel;

class Accounts {

    static void register(final Backend b) {
        b.open("POST", "/api/Accounts/Login", r -> {
            LoginViewModel in = r.body(LoginViewModel.class);
            Backend.User u = in.Username == null ? null : b.userByName(in.Username.trim());
            if (u == null || !u.Password.equals(in.Password))
                throw new Backend.Refusal(400, "The user name or password is incorrect.");
            keepDevice(u, in.DeviceToken, in.Platform);
            LoginResponseData out = new LoginResponseData();
            out.user = b.view(u);
            out.access_token = b.issueToken(u);
            return out;
        });

        b.open("POST", "/api/Accounts/Validate", r -> {
            checkAppKey(b, r);
            Backend.Invitation inv = invitation(b, r.header("email"));
            UsersInvitationViewModel out = new UsersInvitationViewModel();
            out.CompanyKey = b.companyKey;
            out.Email = inv.Email;
            return out;
        });

        b.open("POST", "/api/Accounts/Register", r -> {
            checkAppKey(b, r);
            RegisterationViewModel in = r.body(RegisterationViewModel.class);
            Backend.Invitation inv = invitation(b, in.Email);
            if (!b.companyKey.equals(in.CompanyKey))
                throw new Backend.Refusal(400, "The company key is not valid.");
            Backend.User u = new Backend.User();
            u.Id = b.nextId();
            u.Username = inv.Email;
            u.Password = in.Password;
            u.RoleId = inv.RoleId;
            u.Permissions.addAll(inv.Permissions);
            u.Contact = new GenericContactViewModel();
            u.Contact.Id = b.nextId();
            u.Contact.FirstName = in.FirstName;
            u.Contact.LastName = in.LastName;
            u.Contact.Mobile = in.Mobile;
            u.Contact.Email = inv.Email;
            u.Contact.ContactType = Backend.roleName(u.RoleId);
            b.addContact(u.Contact);
            b.users.add(u);
            keepDevice(u, in.DeviceToken, in.Platform);
            RegistrationResponse out = new RegistrationResponse();
            out.user = b.view(u);
            out.access_token = b.issueToken(u);
            return out;
        });

        b.post("/api/Accounts/Update", r -> {
            UpdateProfileModel in = r.body(UpdateProfileModel.class);
            GenericContactViewModel c = r.user.Contact;
            // ChangePassword sends the password alone: fields left null keep their values.
            if (in.FirstName != null)
                c.FirstName = in.FirstName;
            if (in.LastName != null)
                c.LastName = in.LastName;
            if (in.Mobile != null)
                c.Mobile = in.Mobile;
            c.FullName = c.FirstName + " " + c.LastName;
            if (!empty(in.Password))
                r.user.Password = in.Password;
            UpdateProfileModel out = new UpdateProfileModel();
            out.FirstName = c.FirstName;
            out.LastName = c.LastName;
            out.Mobile = c.Mobile;
            return out;
        });

        b.open("POST", "/api/Accounts/ForgotPassword", r -> {
            String email = r.header("email");
            Backend.User u = email == null ? null : b.userByName(email.trim());
            if (u == null)
                throw new Backend.Refusal(404, "No account uses this email address.");
            u.PasswordResetRequested = new Date();
            return null;
        });

        b.post("/api/Accounts/UpdateToken", r -> {
            JsonObject in = r.json().getAsJsonObject();
            keepDevice(r.user, in.has("DeviceToken") ? in.get("DeviceToken").getAsString() : null,
                    in.has("Platform") ? in.get("Platform").getAsString() : null);
            return null;
        });

        b.post("/api/Images/ProfilePicture", r -> {
            Backend.Part file = r.part("myfile");
            if (file == null || file.data.length == 0)
                throw new Backend.Refusal(400, "No picture was sent.");
            String name = file.fileName == null ? "" : file.fileName.toLowerCase();
            String url = b.saveFile(file.data, name.endsWith(".png") ? "png" : "jpg");
            r.user.Contact.ProfileImageUrl = url;
            return Backend.text(url);
        });
    }

    /** Validate and Register need the app key the seed holds. */
    private static void checkAppKey(Backend b, Backend.Request r) {
        if (!b.appKey.equals(r.header("appkey")))
            throw new Backend.Refusal(403, "The application key is not valid.");
    }

    /** The open invitation of an email: 404 when none, 409 when already registered. */
    private static Backend.Invitation invitation(Backend b, String email) {
        if (email != null) {
            email = email.trim();
            if (b.userByName(email) != null)
                throw new Backend.Refusal(409, "This email address is already registered.");
            for (Backend.Invitation inv : b.invitations)
                if (inv.Email.equalsIgnoreCase(email))
                    return inv;
        }
        throw new Backend.Refusal(404, "This email address has no invitation.");
    }

    private static void keepDevice(Backend.User u, String token, String platform) {
        if (!empty(token)) {
            u.DeviceToken = token;
            u.Platform = platform;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
