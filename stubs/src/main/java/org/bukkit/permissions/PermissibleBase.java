// Stand-in for the Paper server API: one sender's permission grants and revocations.
package org.bukkit.permissions;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;

public class PermissibleBase {
    private final ServerOperator opable;
    private final Map<String, Boolean> set = new HashMap<>();

    public PermissibleBase(ServerOperator opable) {
        this.opable = opable;
    }

    /** Granted or revoked first; else the declared permission's default; an undeclared node is op-only. */
    public boolean hasPermission(String name) {
        Boolean value = set.get(name.toLowerCase());
        if (value != null) {
            return value;
        }
        Permission declared = Bukkit.getServer() == null ? null : Bukkit.getPluginManager().getPermission(name);
        return declared != null ? declared.getDefault().getValue(opable.isOp()) : opable.isOp();
    }

    public boolean hasPermission(Permission permission) {
        Boolean value = set.get(permission.getName().toLowerCase());
        return value != null ? value : permission.getDefault().getValue(opable.isOp());
    }

    /** Non-API: grants (true) or revokes (false) a node. */
    public void setPermission(String name, boolean value) {
        set.put(name.toLowerCase(), value);
    }

    /** Non-API: drops a grant or revocation. */
    public void unsetPermission(String name) {
        set.remove(name.toLowerCase());
    }
}
