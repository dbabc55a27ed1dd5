/*
 * Action that, when run, asks RequestSender for the sample with the id given at construction.
 */
package Nothing;

final class SoundCommand
        implements Action {
    private final byte soundId;

    SoundCommand(MessageBox box, byte soundId) {
        this.soundId = soundId;
    }

    public final void run() {
        RequestSender.getInstance().requestSample(this.soundId);
    }
}
