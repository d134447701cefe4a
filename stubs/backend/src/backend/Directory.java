// Stand-in for the app's REST backend, for tests and local runs: users, contacts, customers,
// project templates and the signed-in user's notifications.
package backend;

import java.util.ArrayList;
import java.util.List;

import teldevel.com.booklet.entities.accounts.GenericContactViewModel;
import teldevel.com.booklet.entities.common.CustomerContactViewModel;
import teldevel.com.booklet.entities.common.CustomerViewModel;
import teldevel.com.booklet.entities.common.NotificationViewModel;
import teldevel.com.booklet.entities.common.UserViewModel;
import teldevel.com.booklet.entities.projects.TaskGroupViewModel;
import teldevel.com.booklet.entities.projects.UnitOfMeasurmentView;
import teldevel.com.booklet.entities.responses.NotificationViewResponse;
import teldevel.com.booklet.entities.templates.ProjectTemplateViewModel;
import teldevel.com.booklet.entities.templates.TaskTemplateView;

class Directory {

    /** ContactsDetailsActivity's first contact type (header value 1) needs a customer. */
    static final int CUSTOMER_CONTACT = 1;

    static void register(final Backend b) {
        b.post("/api/Users/AllContacts", r -> b.contacts);

        b.post("/api/Users/Contact", r -> {
            int type = r.intHeader("ContactType");
            GenericContactViewModel in = r.body(GenericContactViewModel.class);
            if (type == CUSTOMER_CONTACT && b.customer(in.CustomerId) == null)
                throw new Backend.Refusal(400, "A customer contact needs a customer.");
            if (type != CUSTOMER_CONTACT) {
                in.CustomerId = 0;
                in.CustomerRoleId = 0;
            }
            if (in.Id <= 0) {
                in.Id = b.nextId();
                in.FullName = null;
                b.addContact(in);
                return in;
            }
            GenericContactViewModel c = b.contact(in.Id);
            if (c == null)
                throw new Backend.Refusal(404, "No such contact.");
            c.FirstName = in.FirstName;
            c.LastName = in.LastName;
            c.FullName = in.FirstName + " " + in.LastName;
            c.Mobile = in.Mobile;
            c.Email = in.Email;
            c.Phone = in.Phone;
            c.Address = in.Address;
            c.ContactType = in.ContactType;
            c.CustomerId = in.CustomerId;
            c.CustomerRoleId = in.CustomerRoleId;
            return c;
        });

        b.post("/api/Users/UsersWhoCan", r -> {
            int permission = r.intHeader("permissionid");
            List<UserViewModel> out = new ArrayList<>();
            for (Backend.User u : b.users)
                if (u.can(permission))
                    out.add(b.view(u));
            return out;
        });

        b.get("/api/Customers/Customers", r -> {
            List<CustomerViewModel> out = new ArrayList<>();
            for (Backend.Customer c : b.customers) {
                CustomerViewModel v = new CustomerViewModel();
                v.Id = c.Id;
                v.Name = c.Name;
                v.CustomerContacts = new ArrayList<>();
                for (GenericContactViewModel g : b.contacts)
                    if (g.CustomerId == c.Id)
                        v.CustomerContacts.add(Backend.GSON.fromJson(Backend.GSON.toJson(g), CustomerContactViewModel.class));
                out.add(v);
            }
            return out;
        });

        b.post("/api/ProjectTemplates/ProjectTemplates", r -> {
            List<ProjectTemplateViewModel> out = new ArrayList<>();
            for (Backend.Template t : b.templates) {
                ProjectTemplateViewModel v = new ProjectTemplateViewModel();
                v.Id = t.Id;
                v.Name = t.Name;
                v.TaskGroups = t.TaskGroups;
                v.TemplateTasks = new ArrayList<>();
                for (Backend.TemplateTask task : t.TemplateTasks)
                    v.TemplateTasks.add(view(b, t, task));
                out.add(v);
            }
            return out;
        });

        b.post("/api/Users/UserNotifications", r -> {
            int top = r.intHeader("top");
            List<NotificationViewModel> all = b.notificationsOf(r.user.Id);
            List<NotificationViewModel> out = new ArrayList<>();
            for (int i = all.size() - 1; i >= 0 && out.size() < top; i--)
                out.add(all.get(i));
            return out;
        });

        b.post("/api/Users/SetNotificationViewed", r -> {
            int id = r.intHeader("nid");
            NotificationViewModel found = null;
            for (NotificationViewModel n : b.notificationsOf(r.user.Id))
                if (n.Id == id)
                    found = n;
            if (found == null)
                throw new Backend.Refusal(404, "No such notification.");
            found.Viewed = true;
            NotificationViewResponse out = new NotificationViewResponse();
            out.badge = b.unread(r.user.Id);
            return out;
        });
    }

    private static TaskTemplateView view(Backend b, Backend.Template t, Backend.TemplateTask task) {
        TaskTemplateView v = new TaskTemplateView();
        v.Id = task.Id;
        v.TemplateId = t.Id;
        v.Name = task.Name;
        v.Description = task.Description;
        v.TaskTypeId = task.TaskTypeId;
        v.TaskGroupId = task.TaskGroupId;
        for (TaskGroupViewModel g : t.TaskGroups)
            if (g.Id == task.TaskGroupId)
                v.TaskGroup = g.Name;
        v.UnitOfMeasurmentId = task.UnitOfMeasurmentId;
        v.UnitOfMeasurmentValue = task.UnitOfMeasurmentValue;
        for (UnitOfMeasurmentView u : b.units)
            if (u.Id == task.UnitOfMeasurmentId)
                v.UnitOfMeasurmentName = u.Name;
        return v;
    }
}
