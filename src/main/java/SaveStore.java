import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Ints and strings kept in the handset's record stores, one store per name. A failed save is
 * dropped; a failed load throws.
 */
public class SaveStore {

    public void saveInts(String name, int[] values, int id) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < values.length; i++) {
                out.writeInt(values[i]);
            }
            save(name, bytes.toByteArray(), id);
        } catch (Exception e) {}
    }

    public int[] loadInts(String name, int count, int id) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(load(name, id)));
            int[] values = new int[count];
            for (int i = 0; i < count; i++) {
                values[i] = in.readInt();
            }
            return values;
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    public void saveString(String name, String s, int id) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeUTF(s);
            save(name, bytes.toByteArray(), id);
        } catch (Exception e) {}
    }

    public String loadString(String name, int id) {
        try {
            return new DataInputStream(new ByteArrayInputStream(load(name, id))).readUTF();
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * The bytes held by the named store's records; 0 when there is no such store.
     */
    public int getRecordSize(String name) {
        int size = 0;
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            RecordEnumeration records = rs.enumerateRecords(null, null, false);
            while (records.hasNextElement()) {
                size += records.nextRecord().length;
            }
            rs.closeRecordStore();
        } catch (Exception e) {}
        return size;
    }

    /**
     * Deletes the named store with all its records; the next saves start again at id 1.
     */
    public void deleteRecord(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {}
    }

    // Replaces record id, or adds a record when the store has not given out that id yet.
    private void save(String name, byte[] data, int id) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(name, true);
        try {
            if (id < rs.getNextRecordID()) {
                rs.setRecord(id, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
        } finally {
            rs.closeRecordStore();
        }
    }

    private byte[] load(String name, int id) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(name, false);
        try {
            return rs.getRecord(id);
        } finally {
            rs.closeRecordStore();
        }
    }
}
