/*
 * Supplies a version number that LsonObject.checkVersion compares with the stored lson_cls_ver.
 */
package app.lson;

public
interface LsonVersioned {

    long getVersion();

}
