/*
 * Carries one recipient's contact details for a report send request, flagged as customer or not.
 */
package teldevel.com.booklet.entities.reports;

public class SendReportContact {
    public int ContactId;
    public String FullName;
    public String Address;
    public String Email;
    public String Mobile;
    public String Phone;
    public boolean IsCustomer;
}
