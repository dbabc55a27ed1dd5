/*
 * Farm helper unit driven through MovingUnit's hooks. The worker whose id equals homeRow leads:
 * when not attacking it wanders via createTarget with its distance capped at 150, while the rest
 * follow it. When its zone's FarmScreen.feedQueues entry holds cells, a frozen worker switches to
 * attacking and heads for a queued cell. On reaching it within 2 units, it removes the cell from
 * the queue and from projectiles and collects rewardItem.
 */
package Nothing;

public class Worker extends MovingUnit {

    public int homeRow = 0;
    public byte zone;

    public Worker(int x, int y, int id, byte type) {
        super(x, y, id, type);
    }

    public void updateAnimation() {
        super.updateAnimation();
    }

    public final void computeTargetDistance() {
        super.computeTargetDistance();
        if (!attacking && id == homeRow) {
            if (distanceToTarget > 150) {
                distanceToTarget = 150;
            }
        }
    }

    public PanelCell findWork() {
        PanelCell cell;
        cell = (PanelCell) (FarmScreen.feedQueues[zone].elementAt(GameUtil.nextRandom(FarmScreen.feedQueues[zone].size())));
        return cell;
    }

    public final void onPathStart() {
        if (!attacking && homeRow == id) {
            createTarget();
        } else {
            Position destination = new Position();
            // findWork runs only when the queue is non-empty, since it picks a random element; a
            // null result falls back to a wander target.
            if (attacking && FarmScreen.feedQueues[zone].size() > 0) {
                PanelCell cell = findWork();
                if (cell != null) {
                    destination.x = cell.x;
                    destination.y = cell.y;
                    this.step = 2;
                    target = destination;
                } else {
                    createTarget();
                }
                return;
            }
            // Follows the first Worker whose index equals homeRow. If none exists, destination stays a
            // default Position.
            for (int j = 0; j < LevelWorld.units.size(); j++) {
                Walker walker;
                if ((walker = (Walker) LevelWorld.units.elementAt(j)) instanceof Worker) {
                    if (walker.id == homeRow) {
                        destination = new Position(walker.x, walker.y);
                        break;
                    }
                }
            }
            // Outside zone 1, a worker standing off the floor takes a fresh target instead of
            // following; zone 1 follows regardless.
            if (zone != 1 && !LevelWorld.isFloor(x, y)) {
                createTarget();
            } else {
                moveTo(destination);
            }
        }
    }

    /**
     * Empty here, so following moves nothing unless a subclass overrides it.
     */
    public void moveTo(Position target) {
    }

    public final void resetMovement() {
        int size = FarmScreen.feedQueues[zone].size();
        if (frozen && attacking && size > 0) {
            for (int i = 0; i < size; i++) {
                PanelCell cell;
                // Within 2 units on both axes counts as arrival, and only the first matching cell
                // is consumed.
                if ((GameUtil.abs((cell = (PanelCell) FarmScreen.feedQueues[zone].elementAt(i)).x - x) > 2)
                        || (GameUtil.abs(cell.y - y) > 2)) {
                    continue;
                }

                FarmScreen.feedQueues[zone].removeElement(cell);
                LevelWorld.projectiles.removeElement(cell);

                frozen = false;
                attacking = false;
                step = 1;
                FarmScreen.getInstance();
                FarmScreen.rewardItem(cell.weight, id);
                break;
            }
        }
        super.resetMovement();
        // The leader waits 100; others wait 100 less zone times nextRandom(70), so zone 1 and a
        // draw of 40 give 60.
        delayTicks = 100 - ((homeRow != id) ? zone * GameUtil.nextRandom(70) : 0);
    }

    /**
     * Set when frozen and cells are queued; cleared whenever the queue is empty.
     */
    public final void onStep() {
        if (FarmScreen.feedQueues[zone].size() != 0) {
            if (frozen && !attacking) {
                attacking = true;
            }
        } else {
            attacking = false;
        }
    }
}
