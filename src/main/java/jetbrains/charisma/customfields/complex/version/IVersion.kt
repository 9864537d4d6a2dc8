package jetbrains.charisma.customfields.complex.version

import jetbrains.charisma.customfields.persistence.fields.XdProjectVersion
import jetbrains.charisma.parser.filter.BaseFieldValue

// value type of the version tree (versionTreeKey)
typealias IVersion = BaseFieldValue<XdProjectVersion>
