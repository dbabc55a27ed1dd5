/*
 * Action that hands its stored command string to GameMidlet.runCommand; the Flags argument is not
 * kept.
 */
package Nothing;

import Nothing.main.GameMidlet;

final class RunCommandAction
implements Action
{
  private final String command;

  RunCommandAction(Flags flags, String command)
  {
    this.command = command;
  }

  public final void run()
  {
    GameMidlet.runCommand(command);
  }
}
