/*
 * Decodes farm packets by type and applies them to the player, FarmScreen and FarmAvatarData.
 * handlePacket reads each packet's fields in a fixed order and passes them on; any exception stops
 * the read and is only printed. readUnitState and readEntityState update a plot or an animal and
 * report changes through FarmScreen.showDelta. They also pop a floating image when a flag clears.
 * isRestricted is true outside levels 24 and 53: it makes single-plot and single-animal updates be
 * skipped, and after an inventory load it can move the player to level 25.
 */
package Nothing;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

import java.io.IOException;
import java.util.Vector;

/**
 * Handles farm packets. init() creates the shared instance once and makes it
 * MainMessageHandler's current handler on every call.
 */
public final class FarmMessageHandler extends NetworkSender implements PacketListener {
   private static FarmMessageHandler instance;

   public static void init() {
      if (instance == null) {
         instance = new FarmMessageHandler();
      }

      MainMessageHandler.getInstance().currentHandler = instance;
   }

   public final void handlePacket(DataStreamHolder packet) {
      try {
         switch (packet.type) {
            case 51: {
               // count is a signed byte, so a negative value makes the array allocation throw, and
               // the catch below prints it.
               byte count = packet.getInputStream().readByte();
               short[] speeds = new short[count];
               short[] posX = new short[count];

               // Each entry is two shorts, and two ints follow the whole list.
               for (int i = 0; i < count; i++) {
                  speeds[i] = packet.getInputStream().readShort();
                  posX[i] = packet.getInputStream().readShort();
               }

               FarmAvatarData.loadAvatars(
                  count, posX, packet.getInputStream().readInt(), packet.getInputStream().readInt()
               );
               break;
            }
            case 54: {
               short largeId = packet.getInputStream().readShort();
               short largeData = packet.getInputStream().readShort();
               // The length is unsigned, so 0 to 65535 payload bytes follow.
               int largeCount = packet.getInputStream().readUnsignedShort();
               byte[] largePayload = new byte[largeCount];

               for (int i = 0; i < largeCount; i++) {
                  largePayload[i] = packet.getInputStream().readByte();
               }

               FarmAvatarData.setBigAvatarImage(largeId, largeData, largePayload);
               break;
            }
            case 55: {
               // available() gives what is still unread, so the image info is everything left in
               // the packet.
               byte[] imageInfo = new byte[packet.getInputStream().available()];
               packet.getInputStream().read(imageInfo);
               FarmAvatarData.saveImageInfo(imageInfo);
               break;
            }
            case 56: {
               byte[] treeData = new byte[packet.getInputStream().available()];
               packet.getInputStream().read(treeData);
               FarmAvatarData.saveTreeInfo(treeData);
               break;
            }
            case 60: {
               // The layout is: an item list (byte id, short count), a skill list of the same
               // shape, an int stored in player.stats[1], farm level and stage bytes, then placed
               // items and decorations (short id, short count).
               int itemCount = packet.getInputStream().readByte();
               Vector<Item> bagItems = new Vector<>();
               Vector<Item> storageItems = new Vector<>();

               for (int i = 0; i < itemCount; i++) {
                  Item item = new Item();
                  item.id = packet.getInputStream().readByte();
                  item.count = packet.getInputStream().readShort();
                  if (item.id > 100) {
                     storageItems.addElement(item);
                  } else {
                     bagItems.addElement(item);
                  }
               }

               int skillCount = packet.getInputStream().readByte();
               Vector<Item> skillItems = new Vector<>();

               for (int i = 0; i < skillCount; i++) {
                  Item skill = new Item();
                  skill.id = packet.getInputStream().readByte();
                  skill.count = packet.getInputStream().readShort();
                  skillItems.addElement(skill);
               }

               GameMidlet.player.stats[1] = packet.getInputStream().readInt();
               GameMidlet.player.farmLevel = packet.getInputStream().readByte();
               GameMidlet.player.farmStage = packet.getInputStream().readByte();
               int placedCount = packet.getInputStream().readByte();
               Vector<Item> placedItems = new Vector<>();

               for (int i = 0; i < placedCount; i++) {
                  Item placed = new Item();
                  placed.id = packet.getInputStream().readShort();
                  placed.count = packet.getInputStream().readShort();
                  placedItems.addElement(placed);
               }

               int decorCount = packet.getInputStream().readByte();
               Vector<Item> decorations = new Vector<>();

               for (int i = 0; i < decorCount; i++) {
                  Item decor = new Item();
                  decor.id = packet.getInputStream().readShort();
                  decor.count = packet.getInputStream().readShort();
                  decorations.addElement(decor);
               }

               FarmScreen.getInstance();
               FarmScreen.loadInventory(bagItems, skillItems, placedItems, decorations);
               // This runs once no avatar load is pending and the player is on none of levels 24,
               // 53 or 25: avatars are saved, a move to 25 is sent and farm assets load. At level
               // 10, for example, all three steps run.
               if (FarmAvatarData.pendingLoads == 0 && isRestricted() && LevelWorld.level != 25) {
                  FarmAvatarData.saveAvatars();
                  PacketSender.getInstance().sendMove(25, 0);
                  FarmScreen.loadAssets();
               }
               break;
            }
            case 61: {
               int farmId = packet.getInputStream().readInt();
               Vector<GrowingPlot> plots = new Vector<>();
               Vector<MovingUnit> units = new Vector<>();
               byte layout;
               byte myArea;

               // A farmId of -1 means neither the plot list nor the animal list follows, only the
               // two closing bytes.
               if (farmId != -1) {
                  byte cropCount = packet.getInputStream().readByte();

                  for (int i = 0; i < cropCount; i++) {
                     GrowingPlot plot = new GrowingPlot();
                     plot.cropId = packet.getInputStream().readByte();
                     // A cropId of -1 is an empty plot with no further fields. Other plots go on
                     // to read the shared plot state.
                     if (plot.cropId == -1) {
                        plots.addElement(plot);
                     } else {
                        readUnitState(plot, packet);
                        plots.addElement(plot);
                     }
                  }

                  byte animalCount = packet.getInputStream().readByte();
                  // Outside level 24, the spawn counters and the on-screen animal list are reset
                  // before new animals are built.
                  if (LevelWorld.level != 24) {
                     CoopAnimal.spawnCount = 0;
                     FarmerSprite.spawnCount = 0;
                     BarnAnimal.count = 0;
                     FarmScreen.animals.removeAllElements();
                  }

                  for (int i = 0; i < animalCount; i++) {
                     MovingUnit animal = null;
                     byte animalType = packet.getInputStream().readByte();
                     int existingCount = FarmScreen.animals.size();
                     // reuse the animals already on screen when the count matches
                     if (LevelWorld.level == 24
                        && existingCount != 0
                        && existingCount == animalCount) {
                        FarmScreen.findAnimal(i);
                        animal = (MovingUnit) FarmScreen.animals.elementAt(i);
                     } else {
                        // The farm object's rarity picks the class. A rarity outside 1 to 4 leaves
                        // animal null.
                        UnitData data = FarmAvatarData.findFarmObject(animalType);
                        if (animalType != -1) {
                           switch (data.rarity) {
                              case 1: animal = new BarnAnimal(i, animalType, (byte) 0); break;
                              case 2: animal = new CoopAnimal(i, animalType); break;
                              case 3: animal = new FarmerSprite(i, animalType); break;
                              case 4: animal = new PulsingSprite(i, animalType, (byte) 0); break;
                           }
                        }
                     }

                     // Entries of type -1, or with no animal, read no state fields, so the next
                     // entry starts right after the type byte.
                     if (animalType != -1 && animal != null) {
                        animal.unitType = animalType;
                        readEntityState(animal, packet);
                        units.addElement(animal);
                     }
                  }
               }

               // These two bytes end the packet whether or not farmId was -1.
               layout = packet.getInputStream().readByte();
               myArea = packet.getInputStream().readByte();
               FarmScreen.getInstance().enterFarm(farmId, plots, units, layout, myArea);
               break;
            }
            case 62: {
               Item shopItem = new Item();
               shopItem.id = packet.getInputStream().readShort();
               // Here the count is one byte, followed by an int price and a currency byte.
               shopItem.count = packet.getInputStream().readByte();
               int shopPrice = packet.getInputStream().readInt();
               byte shopCurrency = packet.getInputStream().readByte();
               FarmScreen.getInstance();
               FarmScreen.addItem(shopItem, shopPrice, shopCurrency);
               break;
            }
            case 63: {
               int sellCurrent = packet.getInputStream().readInt();
               int sellMax = packet.getInputStream().readInt();
               short sellItemId = packet.getInputStream().readShort();
               FarmScreen.getInstance().finishSale(sellCurrent, sellMax, sellItemId);
               break;
            }
            case 64: {
               // The leading int is read and dropped so that the two counts line up.
               packet.getInputStream().readInt();
               byte plantedCount = packet.getInputStream().readByte();
               byte remaining = packet.getInputStream().readByte();
               FarmScreen.getInstance().plantCrop(plantedCount, remaining);
               break;
            }
            case 65: {
               packet.getInputStream().readByte();
               short useItemId = packet.getInputStream().readShort();
               // The count drops only when the id has an item definition and the player owns it. A
               // count of 1, for example, goes to 0 and the entry leaves FarmScreen.goods.
               DrawableItem useItem = FarmScreen.findItemDef(useItemId);
               if (useItem != null) {
                  Item ownedItem = (Item) Item.find(FarmScreen.goods, useItemId);
                  if (ownedItem != null) {
                     ownedItem.count--;
                     if (ownedItem.count <= 0) {
                        FarmScreen.goods.removeElement(ownedItem);
                     }
                  }
               }
               break;
            }
            case 66: {
               byte eventType = packet.getInputStream().readByte();
               short eventValue = packet.getInputStream().readShort();
               FarmScreen.getInstance();
               FarmScreen.harvestPlot(eventType, eventValue);
               break;
            }
            case 67: {
               FarmScreen.getInstance();
               packet.getInputStream().readInt();
               FarmScreen.openStore();
               break;
            }
            case 69: {
               FarmScreen.getInstance();
               String dialogText = packet.getInputStream().readUTF();
               FarmScreen.showDialog(dialogText);
               break;
            }
            case 70: {
               int newExp = packet.getInputStream().readInt();
               int newGold = packet.getInputStream().readInt();
               // The diamond amount is one byte and is narrowed back to byte for setStatAndNotify.
               int newDiamond = packet.getInputStream().readByte();
               String rewardText = packet.getInputStream().readUTF();
               FarmScreen.getInstance();
               FarmScreen.setStatAndNotify(newExp, newGold, (byte) newDiamond, rewardText);
               break;
            }
            case 71: {
               Item earnedItem = new Item();
               // Unlike type 62, the item id here is one byte and the count is an int.
               earnedItem.id = packet.getInputStream().readByte();
               int earnedCount = packet.getInputStream().readInt();
               byte earnedSource = packet.getInputStream().readByte();
               FarmScreen.getInstance();
               FarmScreen.addItem(earnedItem, earnedCount, earnedSource);
               break;
            }
            case 72: {
               byte messageId = packet.getInputStream().readByte();
               String messageBody = packet.getInputStream().readUTF();
               FarmScreen.getInstance().showMessage(messageId, messageBody);
               break;
            }
            case 73: {
               packet.getInputStream().readInt();
               byte removedType = packet.getInputStream().readByte();
               int removedCount = packet.getInputStream().readInt();
               FarmScreen.getInstance();
               FarmScreen.removeAnimal(removedType, removedCount);
               break;
            }
            case 74: {
               byte productCount = packet.getInputStream().readByte();
               short productYield = packet.getInputStream().readShort();
               FarmScreen.getInstance();
               FarmScreen.collectProduct(productCount, productYield);
               break;
            }
            case 75: {
               int nextLevel = packet.getInputStream().readInt();
               int rewardCount = packet.getInputStream().readInt();
               GameMidlet.player.setLevel(nextLevel);
               // stats[1] is replaced by the received value, not added to.
               GameMidlet.player.stats[1] = rewardCount;
               String rewardMessage = packet.getInputStream().readUTF();
               Game.showNotice(rewardMessage);
               break;
            }
            case 76: {
               // Unit moves and unit messages share MainMessageHandler's decoders.
               MainMessageHandler.readUnitMove(packet);
               break;
            }
            case 77: {
               MainMessageHandler.readUnitMessage(packet);
               break;
            }
            case 78: {
               // Outside levels 24 and 53, the plot update is dropped without reading its body.
               if (isRestricted()) {
                  break;
               }

               byte plotId = packet.getInputStream().readByte();
               // plotId indexes FarmScreen.plots directly. An index out of range throws and lands
               // in the catch.
               GrowingPlot targetPlot = (GrowingPlot) FarmScreen.plots.elementAt(plotId);
               targetPlot.cropId = packet.getInputStream().readByte();
               readUnitState(targetPlot, packet);
               FarmScreen.getInstance().updatePlot(plotId);
               break;
            }
            case 79: {
               if (isRestricted()) {
                  break;
               }

               int animalIndex = packet.getInputStream().readByte();
               int animalUnitType = packet.getInputStream().readByte();
               // An animal type of -1 ends the packet before any state is read.
               if (animalUnitType == -1) {
                  break;
               }

               MovingUnit targetAnimal = FarmScreen.findAnimal(animalIndex);
               targetAnimal.unitType = (byte) animalUnitType;
               readEntityState(targetAnimal, packet);
               FarmScreen.getInstance();
               FarmScreen.refreshAnimals();
               break;
            }
            default:
               break;
         }
      } catch (Exception exception) {
         exception.printStackTrace();
      }
   }

   /**
    * Level 25, for example, returns true.
    */
   private static boolean isRestricted() {
      return LevelWorld.level != 24 && LevelWorld.level != 53;
   }

   /**
    * Reads, in order, a short readyTime, a byte growth, a byte wiltLevel and three booleans:
    * watered, fertilized and hasBird.
    */
   private static void readUnitState(GrowingPlot plot, DataStreamHolder packet) throws IOException {
      short newReadyTime = packet.getInputStream().readShort();
      // showDelta is given the old and new values, so it must run before the field is overwritten.
      FarmScreen.showDelta(plot.readyTime, newReadyTime, plot, null);
      plot.readyTime = newReadyTime;
      // startTime is readyTime times 60, so 5 gives 300.
      plot.startTime = plot.readyTime * 60;
      byte newGrowth = packet.getInputStream().readByte();
      FarmScreen.showDelta(plot.growth, newGrowth, plot, null);
      plot.growth = newGrowth;
      plot.wiltLevel = packet.getInputStream().readByte();
      plot.watered = packet.getInputStream().readBoolean();
      boolean fertilized = packet.getInputStream().readBoolean();
      // frame offset of the effect to show; -1 means none
      int effectType = -1;
      // An effect shows only when a flag goes from set to clear. If fertilizer and bird both
      // clear, the bird offset wins because it is assigned later.
      if (!fertilized && plot.fertilized) {
         effectType = 0;
      }

      plot.fertilized = fertilized;
      boolean hasBird = packet.getInputStream().readBoolean();
      if (!hasBird && plot.hasBird) {
         effectType = 9 * Layout.scale;
      }

      plot.hasBird = hasBird;
      if (effectType >= 0) {
         // The image is placed 11 pixels right of the plot's cell corner, with col and row scaled
         // by cellSize.
         Game.showFloatingAmount(0, plot.col * LevelWorld.cellSize + 11, plot.row * LevelWorld.cellSize, -1,
                 GameUtil.cropImage(0, effectType, 13 * Layout.scale, 9 * Layout.scale, FarmScreen.wgSprite.image), -1);
      }
   }

   /**
    * Reads an int timeUsed, a byte healthPercent, one byte that is dropped, a byte cooldown, and
    * the booleans frozen, left arrow and right arrow.
    */
   private static void readEntityState(MovingUnit unit, DataStreamHolder packet) throws IOException {
      unit.timeUsed = packet.getInputStream().readInt();
      byte newHealthPercent = packet.getInputStream().readByte();
      FarmScreen.showDelta(unit.healthPercent, newHealthPercent, null, unit);
      unit.healthPercent = newHealthPercent;
      packet.getInputStream().readByte();
      unit.cooldown = packet.getInputStream().readByte();
      unit.frozen = packet.getInputStream().readBoolean();
      boolean leftArrow = packet.getInputStream().readBoolean();
      boolean rightArrow = packet.getInputStream().readBoolean();
      // frame offset of the effect to show; -1 means none
      int effectType = -1;
      // A cleared left arrow picks offset 0 and a cleared right arrow 13 * Layout.scale. If both
      // clear, right wins.
      if (!leftArrow && unit.arrowVisible[0]) {
         effectType = 0;
      }

      if (!rightArrow && unit.arrowVisible[1]) {
         effectType = 13 * Layout.scale;
      }

      if (effectType >= 0) {
         Game.showFloatingAmount(0, unit.x, unit.y - unit.height, -1,
                 GameUtil.cropImage(0, effectType, 9 * Layout.scale, 13 * Layout.scale, FarmScreen.iBSprite.image), -1);
      }

      // The new arrow flags are stored only after the comparison above, which needs the old
      // values.
      unit.arrowVisible[0] = leftArrow;
      unit.arrowVisible[1] = rightArrow;
   }
}
