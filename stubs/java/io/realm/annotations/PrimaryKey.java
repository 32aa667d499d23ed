/*
 * Stands in for Realm (io.realm 1.x API), in-memory: marks the field copyToRealmOrUpdate matches on
 * and copyToRealm keeps unique.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
