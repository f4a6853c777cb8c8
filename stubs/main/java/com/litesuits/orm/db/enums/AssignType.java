// Stand-in for the LiteOrm library (not served by any registry here): how a key gets its value.
package com.litesuits.orm.db.enums;

public enum AssignType {
    AUTO_INCREMENT
}
