package Nothing;

/**
 * Adds no fields or behaviour to Sprite2; only its type differs.
 */
public final class SpecialUnit extends Sprite2 {
}
