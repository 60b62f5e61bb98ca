// Stand-in for the Paper server API: who holds a permission that nobody granted or revoked.
package org.bukkit.permissions;

public enum PermissionDefault {
    TRUE, FALSE, OP, NOT_OP;

    public boolean getValue(boolean op) {
        switch (this) {
            case TRUE: return true;
            case FALSE: return false;
            case OP: return op;
            default: return !op;
        }
    }

    /** The plugin.yml spellings: true, false, op, not op; null for anything else. */
    public static PermissionDefault getByName(String name) {
        switch (name.toLowerCase().replaceAll("[ _]", "")) {
            case "true": return TRUE;
            case "false": return FALSE;
            case "op": return OP;
            case "notop": return NOT_OP;
            default: return null;
        }
    }
}
