// Stand-in for the app's REST backend, for tests and local runs: projects' status reports, from
// draft to created, and the contacts they are sent to. Report images are added in Images.
package backend;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import teldevel.com.booklet.entities.accounts.GenericContactViewModel;
import teldevel.com.booklet.entities.constants.ProjectStatuses;
import teldevel.com.booklet.entities.projects.ProjectAttachementView;
import teldevel.com.booklet.entities.reports.ProjectReports;
import teldevel.com.booklet.entities.reports.SendReportContact;
import teldevel.com.booklet.entities.reports.StatusReport;
import teldevel.com.booklet.entities.reports.StatusReportAttachement;
import teldevel.com.booklet.entities.reports.StatusReportReceiver;
import teldevel.com.booklet.entities.requests.ReportRequest;
import teldevel.com.booklet.entities.requests.SendReportRequest;
import teldevel.com.booklet.entities.responses.ProjectsReportsResponse;
import teldevel.com.booklet.enums.PushTypes;

public class Reports {

    /**
     * A report as kept: a draft until Reports/SetReportCreated. Attachments hold
     * StatusReportAttachement (Url, ThumbUrl, Note), sent as StatusReportAttachements; images
     * uploaded to the report are added to this list.
     */
    public static class Report {
        public int Id, CreatedBy;
        public Projects.Project Project;
        public boolean IsDraft = true, Urgent;
        public String StatusSummary;
        /** When it was added, and again when it was created. */
        public Date CreateDate = new Date();
        public ArrayList<StatusReportAttachement> Attachments = new ArrayList<>();
        public ArrayList<StatusReportReceiver> Receivers = new ArrayList<>();
    }

    /** The report, on a project the signed-in user may see, else 404. */
    public static Report report(Backend b, Backend.Request r, int id) {
        for (Report rep : b.reports)
            if (rep.Id == id && b.projects.list.contains(rep.Project) && b.projects.canSee(r.user, rep.Project))
                return rep;
        throw new Backend.Refusal(404, "No such report.");
    }

    static void register(final Backend b) {
        final List<Report> reports = b.reports;

        b.get("/api/Reports/Reports", r -> {
            ProjectsReportsResponse out = new ProjectsReportsResponse();
            out.StartedAndModifiedReports = new ArrayList<>();
            out.OtherProjectsReports = new ArrayList<>();
            for (Projects.Project p : b.projects.visible(r.user)) {
                ProjectReports pr = new ProjectReports();
                pr.ProjectId = p.Id;
                pr.ProjectCode = p.Code;
                pr.ProjectName = p.Name;
                pr.Status = p.Status;
                pr.Reports = new ArrayList<>();
                for (int i = reports.size() - 1; i >= 0; i--)
                    if (reports.get(i).Project == p)
                        pr.Reports.add(view(b, reports.get(i)));
                pr.ReportsCount = pr.Reports.size();
                boolean current = p.Status == ProjectStatuses.Started || p.Status == ProjectStatuses.Modified;
                (current ? out.StartedAndModifiedReports : out.OtherProjectsReports).add(pr);
            }
            return out;
        });

        b.post("/api/Reports/Report", r -> {
            ReportRequest in = r.body(ReportRequest.class);
            Report rep;
            if (in.Id == 0) {
                rep = new Report();
                rep.Id = b.nextId();
                rep.Project = b.projects.project(r, in.ProjectId);
                rep.CreatedBy = r.user.Id;
                reports.add(rep);
            } else {
                rep = report(b, r, in.Id);
                if (!rep.IsDraft)
                    throw new Backend.Refusal(400, "Only a draft report can be changed.");
            }
            rep.StatusSummary = in.StatusSummary;
            rep.Urgent = in.Urgent;
            if (in.StatusReportAttachements != null)
                rep.Attachments = new ArrayList<>(in.StatusReportAttachements);
            return view(b, rep);
        });

        b.post("/api/Reports/SetReportCreated", r -> {
            Report rep = report(b, r, r.body(ReportRequest.class).Id);
            if (!rep.IsDraft)
                throw new Backend.Refusal(400, "The report was already created.");
            rep.IsDraft = false;
            rep.CreateDate = new Date();
            Set<Integer> people = new LinkedHashSet<>();
            people.add(rep.Project.OwnerId);
            people.add(rep.Project.PMId);
            for (int id : people)
                if (b.user(id) != null)
                    b.notify(id, PushTypes.ReportCreated.getValue(), r.user.Contact.FullName + " created a report on the project " + rep.Project.Name + ".", rep.Project.Id, rep.Id);
            return null;
        });

        b.post("/api/Reports/DeleteReport", r -> {
            Report rep = report(b, r, r.intHeader("reportid"));
            if (!rep.IsDraft)
                throw new Backend.Refusal(400, "Only a draft report can be deleted.");
            reports.remove(rep);
            return null;
        });

        b.get("/api/Reports/ReportContacts", r -> {
            List<SendReportContact> out = new ArrayList<>();
            for (GenericContactViewModel c : b.contacts) {
                SendReportContact s = new SendReportContact();
                s.ContactId = c.Id;
                s.FullName = c.FullName;
                s.Address = c.Address;
                s.Email = c.Email;
                s.Mobile = c.Mobile;
                s.Phone = c.Phone;
                s.IsCustomer = c.CustomerId != 0;
                out.add(s);
            }
            return out;
        });

        b.post("/api/Reports/SendReport", r -> {
            SendReportRequest in = r.body(SendReportRequest.class);
            Report rep = report(b, r, in.ReportId);
            if (rep.IsDraft)
                throw new Backend.Refusal(400, "A draft report cannot be sent.");
            if (in.SendReportContacts == null || in.SendReportContacts.isEmpty())
                throw new Backend.Refusal(400, "Choose the contacts to send the report to.");
            List<StatusReportReceiver> sent = new ArrayList<>();
            for (SendReportContact s : in.SendReportContacts) {
                GenericContactViewModel c = b.contact(s.ContactId);
                if (c == null)
                    throw new Backend.Refusal(404, "No such contact.");
                StatusReportReceiver rr = new StatusReportReceiver();
                rr.StatusReportId = rep.Id;
                rr.ContactId = c.Id;
                rr.ContactFullName = c.FullName;
                rr.IsCustomerContact = c.CustomerId != 0;
                rr.SenderId = r.user.Id;
                rr.SenderFullName = r.user.Contact.FullName;
                rr.SendDate = Backend.sendStamp(new Date());
                sent.add(rr);
            }
            rep.Receivers.addAll(sent);
            return sent;
        });
    }

    /** The report as StatusReport. */
    static StatusReport view(Backend b, Report rep) {
        StatusReport v = new StatusReport();
        v.Id = rep.Id;
        v.ProjectId = rep.Project.Id;
        v.CreatedBy = rep.CreatedBy;
        Backend.User u = b.user(rep.CreatedBy);
        v.CreatedByFullName = u == null ? null : u.Contact.FullName;
        v.CreateDate = Backend.stamp(rep.CreateDate);
        v.IsDraft = rep.IsDraft;
        v.StatusSummary = rep.StatusSummary;
        v.Urgent = rep.Urgent;
        v.StatusReportRecievers = new ArrayList<>(rep.Receivers);
        v.StatusReportAttachements = new ArrayList<>();
        for (StatusReportAttachement a : rep.Attachments)
            v.StatusReportAttachements.add(Backend.GSON.fromJson(Backend.GSON.toJson(a), ProjectAttachementView.class));
        return v;
    }
}
