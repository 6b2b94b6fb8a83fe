/*
 * Keeps language, sound, vibration, career flags, Display.levelStars and Records.scores in one
 * record of a record store. The constructor loads them into static fields, and save() writes the
 * same fields back in the same order. The record is a plain run of DataOutputStream ints and
 * booleans with no version or count, so load and save must list the fields identically. The
 * lengths of the two arrays fix the record's size.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The saved settings and progress: language, sound, vibration, the career flags, the events won
 * per world and the scores. Loaded from the record store on construction, before the fonts read
 * the language; save() writes them back.
 */
public class Settings {
    static final String STORE_NAME = "settings";
    /** Language 1..5 (English, German, French, Italian, Spanish); 0 also means English. */
    public static int language = 1;

    public Settings() {
        load();
    }

    private void load() {
        RecordStore rs = null;
        try {
            // Opening with create set to false throws when nothing was ever saved, which ends in
            // the catch with the defaults kept.
            rs = RecordStore.openRecordStore(STORE_NAME, false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            language = in.readInt();
            Audio.enabled = in.readBoolean();
            Display.vibrationOn = in.readBoolean();
            Display.careerMode = in.readBoolean();
            Display.unlockedLevel = in.readInt();
            Display.allUnlocked = in.readBoolean();
            for (int i = 0; i < Display.levelStars.length; i++) {
                Display.levelStars[i] = in.readInt();
            }
            // If the record is shorter than the current layout, a read throws partway: fields read
            // so far keep their loaded values and the rest keep their defaults.
            for (int i = 0; i < Records.scores.length; i++) {
                Records.scores[i] = in.readInt();
            }
        } catch (Exception e) {
            // nothing saved yet: the defaults stay
        } finally {
            close(rs);
        }
    }

    public void save() {
        RecordStore rs = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(language);
            out.writeBoolean(Audio.enabled);
            out.writeBoolean(Display.vibrationOn);
            out.writeBoolean(Display.careerMode);
            out.writeInt(Display.unlockedLevel);
            out.writeBoolean(Display.allUnlocked);
            for (int i = 0; i < Display.levelStars.length; i++) {
                out.writeInt(Display.levelStars[i]);
            }
            for (int i = 0; i < Records.scores.length; i++) {
                out.writeInt(Records.scores[i]);
            }
            byte[] data = bytes.toByteArray();
            rs = RecordStore.openRecordStore(STORE_NAME, true);
            // In a new store the first addRecord gets id 1, the id load reads; later saves
            // overwrite that record.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            System.out.println("settings save " + e);
        } finally {
            close(rs);
        }
    }

    /**
     * A failure while closing is ignored, so it cannot hide the result of the load or save.
     */
    private static void close(RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
