/*
 * Public fields describing a device record: id, device id, info text, owning user id and OS name.
 */
package teldevel.com.booklet.entities.common;

public class MobileDeviceView {
    public int Id;
    public String DeviceId;
    public String DeviceInfo;
    public int UserId;
    public String OS;
}
