/*
 * Static helpers for the MIDP record store and for four-byte ints. Each read or write opens the
 * named store, does one operation, and closes it again in a finally block, so no store stays open
 * between calls. Exceptions are caught: reads then give null, and writes and deletes return with
 * no sign of failure. Ints are written as four bytes, most significant first.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

public final class RecordStorage {

    /**
     * True only when a store of exactly this name is listed. listRecordStores gives null when the
     * suite has no stores at all, and that counts as absent.
     */
    public static boolean recordExists(String name) {
        String[] names = RecordStore.listRecordStores();
        if (names == null) {
            return false;
        }
        for (int i = 0; i < names.length; ++i) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static byte[] readRecord(String name, int id) {
        RecordStore store = null;
        try {
            // With false, a missing store throws instead of being created, so an absent store or
            // record id ends in the catch and yields null.
            store = RecordStore.openRecordStore(name, false);
            return store.getRecord(id);
        } catch (Exception exception) {
            return null;
        } finally {
            close(store);
        }
    }

    public static void writeRecord(String name, byte[] data) {
        RecordStore store = null;
        try {
            // Creates the store when it is missing. addRecord hands out ids in order, so the first
            // record of a new store gets id 1 and the second gets id 2.
            store = RecordStore.openRecordStore(name, true);
            store.addRecord(data, 0, data.length);
        } catch (Exception exception) {
        } finally {
            close(store);
        }
    }

    public static void writeRecord(String name, int id, byte[] data) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            // setRecord only replaces an id that already exists; for an unknown id it throws and
            // the write is dropped.
            store.setRecord(id, data, 0, data.length);
        } catch (Exception exception) {
        } finally {
            close(store);
        }
    }

    // Closes a store that was opened, also after a failed read or write
    private static void close(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception exception) {
        }
    }

    public static void deleteRecord(String name) {
        try {
            // Deleting fails while the store is open or when it is absent, and both cases are
            // ignored. Every open above is paired with close so that a later delete can succeed.
            RecordStore.deleteRecordStore(name);
        } catch (Exception exception) {
        }
    }

    // A stream on the JAR resource, or null where there is none
    public static DataInputStream openResource(String path) {
        InputStream is = RecordStorage.class.getResourceAsStream(path);
        return is == null ? null : new DataInputStream(is);
    }

    // The four bytes of value, most significant first
    public static byte[] toBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static int fromBytes(byte b0, byte b1, byte b2, byte b3) {
        // Each byte is masked with 0xFF before shifting so a negative byte does not sign-extend
        // over the higher ones. For example, toBytes(0xCBF43926) starts with 0xCB, and fromBytes
        // gives 0xCBF43926 back.
        return (b0 & 0xFF) << 24 | (b1 & 0xFF) << 16 | (b2 & 0xFF) << 8 | b3 & 0xFF;
    }
}
