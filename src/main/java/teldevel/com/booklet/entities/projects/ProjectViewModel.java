/*
 * Serializable project record with schedule, status, location, owner and customer data plus
 * attachments, history, custom fields and PC entries. ProjectSaveModel's constructor turns it into
 * editable form, dropping Completion and reducing PCs to ids, and StatusGroup and ProjectsList
 * hold lists of it.
 */
package teldevel.com.booklet.entities.projects;

import teldevel.com.booklet.entities.common.PCViewModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProjectViewModel implements Serializable {
    public int ElapsedDuration;
    public int ProgressStatus;
    public int Completion;
    public int Id;
    public String Name;
    public String Code;
    public int TemplateId;
    public int PMId;
    public String PMName;
    public String Note;
    public int DurationInDays;
    /**
     * short here and in ProjectSaveModel, so the copy needs no cast; the ProjectStatuses codes 0
     * to 6 fit.
     */
    public short Status;
    public boolean Archived;
    public String PlannedStartDate;
    public String StartDate;
    public String AreaMeasurement;
    public String ProjectHandlingDate;
    public String ShopDrawingApprovalDate;
    public String AsBuiltDrawingDate;
    public int OwnerId;
    public String OwnerName;
    public double LocationLongitude;
    public double LocationLatitude;
    public String Location;
    public int CustomerId;
    public int BaselineDurationInDays;
    /**
     * Declared as ArrayList, which ProjectSaveModel stores into its List field by reference.
     */
    public ArrayList<ProjectAttachementView> Images;
    public List<ProjectStatusHistoryView> StatusHistory;
    public boolean AllTasksDone;
    public List<CustomFieldViewModel> CustomFields;
    public List<PCViewModel> PCs;
}
