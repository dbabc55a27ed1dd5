/*
 * An action that activates the TextInput given at construction when run.
 */
package Nothing;

final class OpenEditorAction implements Action {
    private TextInput input;

    OpenEditorAction(TextInput textInput) {
        this.input = textInput;
    }

    public final void run() {
        input.activate();
    }
}
