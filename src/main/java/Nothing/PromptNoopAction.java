/*
 * Action whose run does nothing; the flags argument is ignored.
 */
package Nothing;

final class PromptNoopAction implements Action
 {
  PromptNoopAction(Flags flags)
  {
  }

  public final void run()
  {
  }
 }
