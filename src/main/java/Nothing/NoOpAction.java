package Nothing;

final class NoOpAction implements Action {

     /**
      * Running this does nothing; the constructor argument is ignored.
      */
     public final void run() {
    }

     NoOpAction(FishingScene fishingScene) {
    }
}
