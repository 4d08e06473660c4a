/*
 * Stand-in for runtime.permission.helper (PermissionRequestCode), an EasyPermissions look-alike that no
 * registry here serves: marks a method (without parameters) to run again once every permission of the
 * request with this code is granted.
 */
package runtime.permission.helper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionRequestCode {

    int value();
}
