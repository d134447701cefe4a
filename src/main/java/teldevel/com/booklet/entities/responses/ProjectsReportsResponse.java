/*
 * Response with project report entries split into two lists. @SerializedName maps the JSON keys
 * StartedAndModified and Others onto the longer field names.
 */
package teldevel.com.booklet.entities.responses;

import teldevel.com.booklet.entities.reports.ProjectReports;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProjectsReportsResponse {
    @SerializedName("StartedAndModified")
    public ArrayList<ProjectReports> StartedAndModifiedReports;

    @SerializedName("Others")
    public ArrayList<ProjectReports> OtherProjectsReports;
}
