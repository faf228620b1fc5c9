/**
 * Keeps the game state in a byte buffer that is stored in a record.
 */
public final class SaveData implements Listener {
    /** Name used to store the save file. */
    private static String recordName = "program";
    /** Buffer holding the save data. */
    private static byte[] buffer = new byte[4096];
    /** Size of one per-slot block, measured by the first save pass. */
    private static int slotSize = 0;

    /**
     * Loads the saved data from storage.
     */
    static boolean load() {
        save(-1, false, true);
        save(-1, true, false);
        boolean loaded;
        byte[] data;
        if ((data = RecordStorage.loadRecord(recordName)) != null) {
            for (int i = 0; i < data.length; ++i) {
                buffer[i] = data[i];
            }

            loaded = true;
        } else {
            loaded = false;
        }

        if (loaded) {
            restore(-1, true);
        }

        return loaded;
    }

    /**
     * Saves data to the buffer.
     */
    static void save(int slot, boolean skipCommon, boolean measure) {
        if (!skipCommon && slot != -1) {
            Player2.completed[slot] = true;
        }

        ByteUtils.readPos = 0;
        if (!measure) {
            ByteUtils.writeInt(buffer, GameLogic.progress);
            ByteUtils.writeInt(buffer, Counters.total);
            ByteUtils.writeLong(buffer, BitClaimer.doneMask);

            int i;
            for (i = 0; i < Player2.unlocked.length; ++i) {
                ByteUtils.writeBoolean(buffer, Player2.unlocked[i]);
            }

            ByteUtils.writeInt(buffer, Player2.level);
            ByteUtils.writeInt(buffer, Player2.maxLevel);
            ByteUtils.writeInt(buffer, FrameScheduler.stage);
            ByteUtils.writeBoolean(buffer, Player2.enabled);

            for (i = 0; i < Player2.completed.length; ++i) {
                ByteUtils.writeBoolean(buffer, Player2.completed[i]);
            }

            ByteUtils.writeBoolean(buffer, HintTrigger.initialized);

            for (i = 0; i < "\u0000\u0000\u0000"
                    .length(); ++i) {
                for (int row = 0; row < 3; ++row) {
                    for (int column = 0; column < 2; ++column) {
                        ByteUtils.writeInt(buffer, Level.records[i][row][column]);
                    }
                }
            }

            ByteUtils.writeInt(buffer, Level.stat1);
            ByteUtils.writeInt(buffer, Level.stat2);
            ByteUtils.writeInt(buffer, Level.stat3);
            ByteUtils.writeInt(buffer, Level.stat4);
            ByteUtils.writeInt(buffer, Level.stat5);
            ByteUtils.writeInt(buffer, Level.stat6);
            ByteUtils.writeInt(buffer, Level.stat7);
            ByteUtils.writeInt(buffer, Level.stat8);
            ByteUtils.writeInt(buffer, Level.stat9);
            ByteUtils.writeInt(buffer, Level.stat10);
            ByteUtils.writeInt(buffer, Level.stat11);
            ByteUtils.writeInt(buffer, Level.stat12);
            ByteUtils.writeInt(buffer, Level.stat13);
            ByteUtils.writeInt(buffer, Level.stat14);
        }

        if (!skipCommon || measure) {
            if (!measure) {
                ByteUtils.readPos += slot * slotSize;
            }

            ByteUtils.writeInt(buffer, Level.slotScore);
            ByteUtils.writeInt(buffer, Level.slotExtra);
            if (measure) {
                slotSize += ByteUtils.readPos;
            }
        }

    }

    /**
     * Saves data to persistent storage.
     */
    static void write() {
        RecordStorage.saveRecord(recordName, buffer, 0, buffer.length);
    }

    /**
     * Restores data from the buffer.
     */
    static void restore(int slot, boolean skipSlot) {
        ByteUtils.readPos = 0;
        if (buffer != null) {
            GameLogic.progress = ByteUtils.readInt(buffer);
            Counters.total = ByteUtils.readInt(buffer);
            BitClaimer.doneMask = ByteUtils.readLong(buffer);

            int i;
            for (i = 0; i < Player2.unlocked.length; ++i) {
                Player2.unlocked[i] = ByteUtils.readBoolean(buffer);
            }

            Player2.level = ByteUtils.readInt(buffer);
            Player2.currentLevel = Player2.maxLevel = ByteUtils.readInt(buffer);
            FrameScheduler.stage = ByteUtils.readInt(buffer);
            Player2.enabled = ByteUtils.readBoolean(buffer);

            for (i = 0; i < Player2.completed.length; ++i) {
                Player2.completed[i] = ByteUtils.readBoolean(buffer);
            }

            HintTrigger.initialized = ByteUtils.readBoolean(buffer);

            for (i = 0; i < "\u0000\u0000\u0000"
                    .length(); ++i) {
                for (int row = 0; row < 3; ++row) {
                    for (int column = 0; column < 2; ++column) {
                        Level.records[i][row][column] = ByteUtils.readInt(buffer);
                    }
                }
            }

            Level.stat1 = ByteUtils.readInt(buffer);
            Level.stat2 = ByteUtils.readInt(buffer);
            Level.stat3 = ByteUtils.readInt(buffer);
            Level.stat4 = ByteUtils.readInt(buffer);
            Level.stat5 = ByteUtils.readInt(buffer);
            Level.stat6 = ByteUtils.readInt(buffer);
            Level.stat7 = ByteUtils.readInt(buffer);
            Level.stat8 = ByteUtils.readInt(buffer);
            Level.stat9 = ByteUtils.readInt(buffer);
            Level.stat10 = ByteUtils.readInt(buffer);
            Level.stat11 = ByteUtils.readInt(buffer);
            Level.stat12 = ByteUtils.readInt(buffer);
            Level.stat13 = ByteUtils.readInt(buffer);
            Level.stat14 = ByteUtils.readInt(buffer);
            if (!skipSlot) {
                if (slot != -1) {
                    ByteUtils.readPos += slot * slotSize;
                }

                Level.slotScore = ByteUtils.readInt(buffer);
                Level.slotExtra = ByteUtils.readInt(buffer);
                Level.shownScore = Level.slotScore;
            }

        }
    }

    /**
     * Fills the buffer with a fresh save and writes it to storage.
     */
    static void reset() {
        Level.reset();
        ByteUtils.readPos = 0;
        ByteUtils.writeInt(buffer, GameLogic.progress);
        ByteUtils.writeInt(buffer, Counters.total);
        ByteUtils.writeLong(buffer, 0L);
        Player2.unlocked[0] = true;
        Player2.unlocked[1] = false;

        int i;
        for (i = 0; i < Player2.unlocked.length; ++i) {
            ByteUtils.writeBoolean(buffer, Player2.unlocked[i]);
        }

        for (i = ByteUtils.readPos; i < buffer.length; ++i) {
            ByteUtils.writeBoolean(buffer, false);
        }

        restore(-1, true);
        save(-1, true, false);
        write();
    }
}
