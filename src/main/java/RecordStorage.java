import javax.microedition.rms.RecordStore;

public final class RecordStorage {

    /**
     * Creates or overwrites existing record store in persistent storage.
     *
     * @param file file name
     * @param data byte array of data
     * @param offset not used; data is written from index 0
     * @param size size of block
     * @return true if the record was written
     */
    public static boolean saveRecord(String file, byte[] data, int offset, int size) {
        boolean saved = false;
        try {
            // always overwrite
            RecordStore.deleteRecordStore(file);
        } catch (Exception e) {
        }

        try {
            RecordStore rms = RecordStore.openRecordStore(file, true);

            try {
                rms.addRecord(data, 0, size);
            } finally {
                rms.closeRecordStore();
            }
            saved = true;
        } catch (Exception e) {
        }
        return saved;
    }

    /**
     * Loads record store from persistent storage.
     *
     * @param file file name
     * @return data of the record otherwise null
     */
    public static byte[] loadRecord(String file) {
        byte[] data = null;
        try {
            final RecordStore rms = RecordStore.openRecordStore(file, false);

            // only one record in file
            try {
                data = rms.getRecord(1);
            } finally {
                rms.closeRecordStore();
            }

        } catch (Exception e) {
        }
        return data;
    }
}
