package stellar.mobileantithefealarm.antithefealarm;

/**
 * Holds a tone's display name and raw resource name, e.g. "Alarm Tone 3" and "s3". The accessors
 * keep the field's spelling.
 */
public class TonesBean {

    public  String ringtoneNmae;
    public String ringtonePath;

    public TonesBean(String ringtoneNmae, String ringtonePath) {
        this.ringtoneNmae = ringtoneNmae;
        this.ringtonePath = ringtonePath;
    }

    public String getRingtoneNmae() {
        return ringtoneNmae;
    }

    public void setRingtoneNmae(String ringtoneNmae) {
        this.ringtoneNmae = ringtoneNmae;
    }

    public String getRingtonePath() {
        return ringtonePath;
    }

    public void setRingtonePath(String ringtonePath) {
        this.ringtonePath = ringtonePath;
    }
}
