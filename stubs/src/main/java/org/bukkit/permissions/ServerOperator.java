// Stand-in for the Paper server API: something that may be a server operator.
package org.bukkit.permissions;

public interface ServerOperator {
    boolean isOp();
}
