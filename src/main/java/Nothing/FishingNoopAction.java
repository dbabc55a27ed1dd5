/*
 * Action whose run does nothing; the scene argument is not kept.
 */
package Nothing;

final class FishingNoopAction implements Action {

     public final void run() {
    }

     FishingNoopAction(FishingScene fishingScene) {
    }
}
