// Stand-in for the text library's marker of members meant for tests only.
package ai.grazie.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface TestOnly {
}
