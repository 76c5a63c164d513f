// Stand-in for XXPermissions (com.hjq.permissions, old API): the answer to a permission request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
    /** Called when at least one permission is granted; all tells whether every one is. */
    void hasPermission(List<String> granted, boolean all);

    /** Called when at least one permission is refused; quick when the user chose not to be asked again. */
    void noPermission(List<String> denied, boolean quick);
}
