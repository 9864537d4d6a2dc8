package jetbrains.charisma.customfields.oldRest

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute

import jetbrains.charisma.customfields.persistence.fields.XdBundle

/**
 * NB! in old REST API bundle reference points to `bundle` (not `bundleElement`).
 */
@XmlAccessorType(XmlAccessType.FIELD)
open class BundleElementRef(bundle: XdBundle<*>? = null) {
    @XmlAttribute(name = "name")
    var name: String? = bundle?.name

    /**
     * The URL is computed once at construction through the service bean. A bundle type without a
     * sub-resource throws IllegalStateException.
     */
    @XmlAttribute(name = "url")
    val url: String? = bundle?.let { oldRestBundleService.urlOf(it).toString() }
}
