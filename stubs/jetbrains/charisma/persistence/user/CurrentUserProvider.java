// Stand-in for the host's current user service (jetbrains.charisma.persistence.user), bean "currentUser":
// the logged-in user of the thread (see jetbrains.youtrack.core.security.principalManager), else the guest.
// Java, so that Kotlin callers may use both isPresent() and isPresent, getGeneralProfile() and generalProfile.
package jetbrains.charisma.persistence.user;

import jetbrains.charisma.persistent.LoggedInUserKt;
import jetbrains.exodus.entitystore.Entity;
import org.springframework.stereotype.Component;

@Component("currentUser")
public class CurrentUserProvider {
    public Entity get() {
        return LoggedInUserKt.getLoggedInUser();
    }

    public boolean isPresent() {
        return LoggedInUserKt.getLoggedInUserOrNull() != null;
    }

    public GeneralUserProfile getGeneralProfile() {
        return new GeneralUserProfile(get());
    }
}
