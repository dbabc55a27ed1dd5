/*
 * Action that plants the selected seed at the stored index on the FarmScreen it was built with.
 */
package Nothing;

final class PlantMenuAction implements Action
{

    private FarmScreen owner;
    private final int index;

    PlantMenuAction(final FarmScreen farmScreen, final int index)
    {

        this.owner = farmScreen;
        this.index = index;

    }

    public final void run()
    {

        FarmScreen.plantSelectedSeed(this.owner, this.index);

    }
}
