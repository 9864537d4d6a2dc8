/*
 * Writes an enum-fields bundle as an XML enumeration element that lists its enum fields as
 * EnumFieldBean values, ordered by ordinal.
 */
package jetbrains.charisma.customfields.oldRest.enumeration

import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.charisma.customfields.oldRest.BundleBean
import jetbrains.charisma.customfields.persistence.fields.XdEnumField
import jetbrains.charisma.customfields.persistence.fields.XdEnumFieldsBundle

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filterIsInstance

@XmlRootElement(name = "enumeration")
@XmlType(name = "EnumFieldBundleBean")
class EnumFieldBundleBean : BundleBean {
    constructor() : this(null)
    constructor(bundle: XdEnumFieldsBundle?) : super(bundle) {
        // Children that are not enum fields are skipped; with a null bundle the list stays null
        // rather than empty, so no value elements appear.
        value = bundle?.children?.filterIsInstance(XdEnumField)?.asSequence()?.sortedBy { it.ordinal }?.map{ field -> EnumFieldBean(field) }?.toList()
    }

    @XmlElement(name = "value")
    var value: List<EnumFieldBean>? = null
}
