package jetbrains.charisma.persistence.customfields;

import com.jetbrains.teamsys.dnq.database.BasePersistentClassImpl;

/**
 * Legacy persistent class of "CustomFieldCondition", the condition under which a project field is shown in an issue.
 * The conditions themselves are subclasses (e.g. FieldBasedConditionImpl).
 */
public abstract class CustomFieldConditionImpl extends BasePersistentClassImpl {
}
