package Nothing;

/**
 * Adds no fields or behaviour to ItemDef; only its type differs.
 */
public final class SpecialUnit extends ItemDef {
}
