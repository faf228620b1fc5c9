import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
    private static boolean enabled = false;
    private static Player player = null;
    private static String[] sourceNames = new String[6];
    private static Object[] sourceData = new Object[6];

    private static String resourcePath = "/a";

    private static final String[] mimeTypes = { "audio/midi" };

    private static boolean looping;
    private static int currentIndex = -1;
    private static int pendingIndex = -1;

    private static VolumeControl volumeControl;
    // index into volumeSteps; 0 disables sound, -1 leaves the volume untouched
    private static int volumeLevel = 1;

    private static int[] volumeSteps = { 0, 100, -1, -1 };

    private static int savedIndex = -1;

    static int lastIndex = -1;
    private static boolean paused = false;
    private static boolean suspended = false;
    private static long suspendTime = -1L;

    public static void setEnabled(boolean enabled) {
        SoundPlayer.enabled = enabled;
        if (enabled) {
            volumeLevel = 1;
        } else {
            volumeLevel = 0;
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void stopAll() {
        control(-1, 1, 0);
        if (player != null) {
            player.close();
            player = null;
        }
    }

    public static void loadSounds(int group, boolean setIndex) {
        int count;
        int[] soundIndices;

        try {
            DataInputStream dis = new DataInputStream(
                    resourcePath.getClass().getResourceAsStream(resourcePath));

            count = dis.readUnsignedByte();
            int totalSize = dis.readUnsignedShort();

            for (int i = 0; i < count; ++i) {
                int length = dis.readInt();
                soundIndices = new int[dis.readUnsignedByte()];
                int type = dis.readUnsignedByte();
                int skip = dis.readUnsignedByte();

                for (int b = 0; b < soundIndices.length; ++b) {
                    soundIndices[b] = dis.readUnsignedByte();
                    dis.skip(skip);
                }

                byte[] data = null;
                if (type == 2) {
                    String s = dis.readUTF();
                    for (int b = 0; b < soundIndices.length; ++b) {
                        sourceNames[soundIndices[b]] = s;
                    }
                } else {
                    data = new byte[dis.readInt()];
                    ByteUtils.readFully(dis, data, 0, data.length);
                }

                for (int b = 0; b < soundIndices.length; ++b) {
                    sourceData[soundIndices[b]] = data;
                }
            }

            dis.close();
        } catch (Exception e) {}
    }

    public static void checkResumeTimeout() {
        long t = System.currentTimeMillis();
        if (suspendTime != -1L) {
            long dt = t - suspendTime;
            if (dt > -1L) {
                setSuspended(false);
                suspendTime = -1L;
            }
        }
    }

    public static boolean tryResume() {
        if (savedIndex >= 0) {
            savedIndex = -1;
        }
        if (suspended) {
            return true;
        } else if (!paused) {
            return false;
        } else {
            paused = false;
            if (lastIndex != -1) {
                control(lastIndex, 0, 1);
                setVolume(volumeLevel);
                return true;
            } else {
                return false;
            }
        }
    }

    public static void pause() {
        if (!Timer.active && savedIndex < 0) {
            savedIndex = lastIndex;
        }
        paused = true;
        control(-1, 2, 0);
    }

    public static void suspend() {
        if (savedIndex >= 0) {
            lastIndex = savedIndex;
        }
        suspendTime = System.currentTimeMillis();
        setSuspended(true);
    }

    private static boolean setSuspended(boolean suspend) {
        if (suspend) {
            suspended = true;
            return true;
        } else {
            suspended = false;
            paused = true;
            return tryResume();
        }
    }

    public static void resetPlayback(int soundSet, int option) {
        control(-1, 1, 0);
    }

    /**
     * Controls music playback.
     * @param soundIndex index of the sound to play, or -1
     * @param action 0 plays, 1 stops and resets, 2 stops, 3 resumes the pending sound
     * @param loopFlags bit 0 set to loop the sound
     */
    public static void control(int soundIndex, int action, int loopFlags) {
        try {
            // Check if we're trying to play the same music that is already playing
            if (soundIndex != currentIndex || !looping || loopFlags != 1) {
                switch (action) {
                case 0:
                    if (enabled
                        && soundIndex >= 0
                        && soundIndex < sourceData.length) {
                        int sourceIndex =
                                "\u0000\u0000\u0000\u0000\u0000\u0000"
                                        .charAt(soundIndex);

                        int isLower = 0;
                        if (currentIndex >= 0) {
                            int currentSource =
                                    "\u0000\u0000\u0000\u0000\u0000\u0000"
                                            .charAt(currentIndex);

                            isLower = currentSource - sourceIndex;
                        } else if (suspended && lastIndex >= 0) {
                            int lastSource =
                                    "\u0000\u0000\u0000\u0000\u0000\u0000"
                                            .charAt(lastIndex);

                            isLower = lastSource - sourceIndex;
                        }

                        ByteArrayInputStream bais = null;
                        if (sourceIndex != -1) {
                            if (isLower > 0) {
                                if (player.getState() == Player.STARTED) {
                                    return;
                                }
                            }

                            control(-1, 1, 0);

                            looping = (loopFlags & 1) != 0;

                            if (looping) {
                                lastIndex = soundIndex;
                            }

                            if (!paused && !suspended) {
                                if (sourceData[soundIndex] == null) {
                                    player = Manager.createPlayer(
                                            sourceNames[soundIndex]);
                                } else {
                                    bais = new ByteArrayInputStream(
                                            ((byte[]) sourceData[soundIndex]));
                                    player = Manager.createPlayer(bais,
                                            mimeTypes[sourceIndex]);
                                }

                                if (player != null) {
                                    if (soundIndex != currentIndex) {
                                        player.realize();
                                    }

                                    player.prefetch();

                                    if (volumeLevel != -1) {
                                        volumeControl = (VolumeControl) player
                                                .getControl("VolumeControl");

                                        if (volumeControl != null) {
                                            volumeControl
                                                    .setLevel(volumeSteps[volumeLevel]);
                                        }
                                    }

                                    if (looping) {
                                        player.setLoopCount(-1);
                                    } else {
                                        player.setLoopCount(1);
                                    }

                                    player.start();
                                }
                                if (bais != null) {
                                    bais.close();
                                }
                            }
                        }

                        if (paused || suspended) {

                            currentIndex = -1;
                        } else {
                            currentIndex = soundIndex;
                        }
                    }
                    break;

                case 1:
                    currentIndex = -1;
                    lastIndex = -1;
                    suspended = false;
                    paused = false;
                    // fall through
                case 2:
                    if (player != null) {
                        player.stop();
                        player.deallocate();
                        player.close();
                        player = null;
                    }
                    if (looping) {
                        pendingIndex = currentIndex;
                    }

                    currentIndex = -1;
                    break;

                case 3:
                    if (enabled) {
                        if (pendingIndex != -1) {
                            if (looping) {
                                control(pendingIndex, 0, 1);
                            }
                            pendingIndex = -1;
                        }
                    } else {
                        control(-1, 1, 0);
                    }
                    break;
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // passes checked media and I/O exceptions on to the caller unchanged
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Sets the sound level.
     * @param level The new level.
     */
    public static void setVolume(int level) {
        volumeLevel = level;
        if (level == 0) {
            enabled = false;
        } else {
            if (level <= 1) {
                enabled = true;

                if (player != null && level != -1) {
                    volumeControl = (VolumeControl) player
                            .getControl("VolumeControl");

                    if (volumeControl != null) {
                        volumeControl.setLevel(volumeSteps[volumeLevel]);
                    }
                }
            }
        }
    }

    /**
     * Plays a beep.
     */
    public static void playBeep() {
        if (!enabled) {
            return;
        }
        try {
            Manager.playTone(60, 200, 80);
        } catch (Exception e) {
        }
    }
}
