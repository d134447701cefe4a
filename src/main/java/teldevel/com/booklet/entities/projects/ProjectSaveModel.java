/*
 * Editable project record built from a ProjectViewModel. The copy constructor carries over scalar
 * fields and shares the list references, while reducing each PCViewModel to its integer Id. The
 * no-argument constructor leaves every field at its default, with all lists null.
 */
package teldevel.com.booklet.entities.projects;

import teldevel.com.booklet.entities.common.PCViewModel;

import java.util.ArrayList;
import java.util.List;

public class ProjectSaveModel {
    public int Id ;
    public String Name ;
    public String Code;
    public int OwnerId;
    public String OwnerName;
    public int PMId;
    public String PMName;
    public String PlannedStartDate;
    public String StartDate;
    public short Status;
    public int TemplateId;
    public int DurationInDays;
    public String AreaMeasurement;
    public int CustomerId;
    public String ProjectHandlingDate;
    public String ShopDrawingApprovalDate;
    public String AsBuiltDrawingDate;
    public double LocationLongitude;
    public double LocationLatitude;
    public String Location;
    public boolean Archived;
    public String Note;
    public int ElapsedDuration;
    public int ProgressStatus;
    public int BaselineDurationInDays;
    public boolean AllTasksDone;
    public List<CustomFieldViewModel> CustomFields;
    /**
     * Integer ids only, unlike ProjectViewModel.PCs, which holds PCViewModel objects.
     */
    public List<Integer> PCs;
    public List<ProjectAttachementView> Images;
    public  List<ProjectStatusHistoryView> StatusHistory;

    public ProjectSaveModel() {
    }

    /**
     * Copies field by field; ProjectViewModel.Completion has no counterpart and is dropped.
     * Images, StatusHistory and CustomFields are assigned by reference, so edits to those lists
     * show in both objects.
     */
    public ProjectSaveModel(ProjectViewModel projectData) {
        ElapsedDuration = projectData.ElapsedDuration;
        ProgressStatus = projectData.ProgressStatus;
        Id =projectData. Id ;
        Name =projectData. Name ;
        Code=projectData.Code;
        TemplateId=projectData.TemplateId;
        PMId =projectData.PMId;
        PMName =projectData.PMName;
        Note =projectData.Note;
        DurationInDays =projectData.DurationInDays;
        Status =projectData.Status;
        Archived =projectData.Archived;
        PlannedStartDate =projectData.PlannedStartDate;
        StartDate =projectData.StartDate;
        AreaMeasurement =projectData.AreaMeasurement;
        ProjectHandlingDate =projectData.ProjectHandlingDate;
        ShopDrawingApprovalDate =projectData.ShopDrawingApprovalDate;
        AsBuiltDrawingDate =projectData.AsBuiltDrawingDate;
        OwnerId =projectData.OwnerId;
        OwnerName =projectData.OwnerName;
        LocationLongitude =projectData.LocationLongitude;
        LocationLatitude =projectData.LocationLatitude;
        Location =projectData.Location;
        CustomerId =projectData.CustomerId;
        BaselineDurationInDays =projectData.BaselineDurationInDays;
        Images =projectData.Images;
        StatusHistory =projectData.StatusHistory;
        AllTasksDone =projectData.AllTasksDone;
        CustomFields =projectData.CustomFields;
        // PCs has no initializer, so within this constructor it is always null here and a new
        // empty list is made before filling.
        if (PCs==null){
            PCs=new ArrayList<>();
        }
        // Example: PCs with Ids 3 and 7 become [3, 7] in the same order. A null projectData.PCs
        // throws NullPointerException here, after every other field is already copied.
        for (PCViewModel pc:
             projectData.PCs) {
            PCs.add(pc.Id);
        }

    }
}
