/*
 * Joins the custom-field security contract with SecurityCache into one bean type.
 */
package jetbrains.charisma.customfields.security

import jetbrains.youtrack.core.security.SecurityCache

interface HubCustomFieldsSecurity : XdCustomFieldSecurity, SecurityCache
