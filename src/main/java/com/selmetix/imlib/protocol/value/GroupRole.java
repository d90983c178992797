/*
 * Group roles with their numeric codes 1 to 3. getRoleEnum finds a role by a linear scan over
 * values().
 */
package com.selmetix.imlib.protocol.value;

public enum GroupRole {
    Owner(1), Admin(2), Member(3);

    private final int value;

    GroupRole(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static GroupRole getRoleEnum(int role) {
        for (GroupRole groupRole : values()) {
            if (groupRole.value == role) {
                return groupRole;
            }
        }
        // Any number without a role, such as 0 or 7, maps to Member rather than failing.
        return Member;
    }
}
