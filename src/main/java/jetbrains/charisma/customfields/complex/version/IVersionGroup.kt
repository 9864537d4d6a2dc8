package jetbrains.charisma.customfields.complex.version

import jetbrains.charisma.customfields.persistence.fields.XdProjectVersion
import jetbrains.charisma.parser.filter.BaseFieldValue

// value type of the version group tree (versionGroupTreeKey): released / archived groups
typealias IVersionGroup = BaseFieldValue<XdProjectVersion>
