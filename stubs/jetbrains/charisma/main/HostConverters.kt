// Stand-in for the host's Spring XML that declares the module's type converters that carry no annotation: single- to
// multi-valued for the bundle, user and group types, and multi- to single-valued for the bundle types.
package jetbrains.charisma.main

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.build.multiBuildFieldType
import jetbrains.charisma.customfields.complex.build.singleBuildFieldType
import jetbrains.charisma.customfields.complex.common.BundleMultiToSingleTypeConverter
import jetbrains.charisma.customfields.complex.common.SingleToMultiTypeConverter
import jetbrains.charisma.customfields.complex.enumeration.multiEnumFieldType
import jetbrains.charisma.customfields.complex.enumeration.singleEnumFieldType
import jetbrains.charisma.customfields.complex.group.multiGroupFieldType
import jetbrains.charisma.customfields.complex.group.singleGroupFieldType
import jetbrains.charisma.customfields.complex.ownedField.multiOwnedFieldType
import jetbrains.charisma.customfields.complex.ownedField.singleOwnedFieldType
import jetbrains.charisma.customfields.complex.user.multiUserFieldType
import jetbrains.charisma.customfields.complex.user.singleUserFieldType
import jetbrains.charisma.customfields.complex.version.multiVersionFieldType
import jetbrains.charisma.customfields.complex.version.singleVersionFieldType
import jetbrains.charisma.customfields.plugin.XdCustomFieldType
import jetbrains.charisma.customfields.plugin.converter.CustomFieldConverter
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration
open class HostConverters {
    private fun <C : CustomFieldConverter> C.of(from: XdCustomFieldType<*>, to: XdCustomFieldType<*>, text: () -> String): C = apply {
        this.from = from; this.to = to; name = "${from.name}_${to.name}"; localizedNameGetter = text
    }

    @Bean open fun buildSingleToMulti() = SingleToMultiTypeConverter().of(singleBuildFieldType, multiBuildFieldType, Localization.buildSingleToMulti)
    @Bean open fun buildMultiToSingle() = BundleMultiToSingleTypeConverter().of(multiBuildFieldType, singleBuildFieldType, Localization.buildMultiToSingle)
    @Bean open fun enumSingleToMulti() = SingleToMultiTypeConverter().of(singleEnumFieldType, multiEnumFieldType, Localization.enumSingleToMulti)
    @Bean open fun enumMultiToSingle() = BundleMultiToSingleTypeConverter().of(multiEnumFieldType, singleEnumFieldType, Localization.enumMultiToSingle)
    @Bean open fun ownedSingleToMulti() = SingleToMultiTypeConverter().of(singleOwnedFieldType, multiOwnedFieldType, Localization.ownedSingleToMulti)
    @Bean open fun ownedMultiToSingle() = BundleMultiToSingleTypeConverter().of(multiOwnedFieldType, singleOwnedFieldType, Localization.ownedMultiToSingle)
    @Bean open fun versionSingleToMulti() = SingleToMultiTypeConverter().of(singleVersionFieldType, multiVersionFieldType, Localization.versionSingleToMulti)
    @Bean open fun versionMultiToSingle() = BundleMultiToSingleTypeConverter().of(multiVersionFieldType, singleVersionFieldType, Localization.versionMultiToSingle)
    @Bean open fun groupSingleToMulti() = SingleToMultiTypeConverter().of(singleGroupFieldType, multiGroupFieldType, Localization.groupSingleToMulti)
    @Bean open fun userSingleToMulti() = SingleToMultiTypeConverter().of(singleUserFieldType, multiUserFieldType, Localization.userSingleToMulti)
}
