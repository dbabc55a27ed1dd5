package Nothing;

final class RunTaskCommand implements Action {
    private TextInput input;

    RunTaskCommand(TextInput textInput) {
        this.input = textInput;
    }

    /**
     * Activates the text input held since construction.
     */
    public final void run() {
        input.activate();
    }
}
