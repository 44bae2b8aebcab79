package stellar.mobileantithefealarm.antithefealarm;

/**
 * Holds a tone's display name and raw resource name, e.g. "Alarm Tone 3" and "s3".
 */
public class TonesBean {

    public  String ringtoneName;
    public String ringtonePath;

    public TonesBean(String ringtoneName, String ringtonePath) {
        this.ringtoneName = ringtoneName;
        this.ringtonePath = ringtonePath;
    }

    public String getRingtoneName() {
        return ringtoneName;
    }

    public void setRingtoneName(String ringtoneName) {
        this.ringtoneName = ringtoneName;
    }

    public String getRingtonePath() {
        return ringtonePath;
    }

    public void setRingtonePath(String ringtonePath) {
        this.ringtonePath = ringtonePath;
    }
}
