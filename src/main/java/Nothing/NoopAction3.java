package Nothing;

final class NoopAction3 implements Action
 {
  NoopAction3(Flags flags)
  {
  }

  public final void run()
  {
  }
 }
