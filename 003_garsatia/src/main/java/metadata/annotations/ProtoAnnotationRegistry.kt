/*
 * Holds a fixed set of BriefRequest.Field values together with an ExtensionRegistry, and exposes
 * each as a read-only property of the same name. It adds no logic, so concrete subclasses decide
 * every value through the constructor. Four fields are nullable: fieldAnnotation,
 * delegateMethodAnnotation, delegateFieldAnnotation and delegatedPropertyAnnotation. Code that
 * reads them must handle their absence.
 */
package metadata.annotations

import modular.center.BriefRequest
import modular.center.ExtensionRegistry

/**
 * This suppresses the IDE's property-naming inspection for this class.
 */
@Suppress("PropertyName")
abstract class ProtoAnnotationRegistry(
    extensionRegistry: ExtensionRegistry,
    packageFqName: BriefRequest.Field,
    constructorAnnotation: BriefRequest.Field,
    classAnnotation: BriefRequest.Field,
    functionAnnotation: BriefRequest.Field,
    fieldAnnotation: BriefRequest.Field?,
    propertyAnnotation: BriefRequest.Field,
    propertyGetterAnnotation: BriefRequest.Field,
    propertySetterAnnotation: BriefRequest.Field,
    delegateMethodAnnotation: BriefRequest.Field?,
    delegateFieldAnnotation: BriefRequest.Field?,
    delegatedPropertyAnnotation: BriefRequest.Field?,
    enumEntryAnnotation: BriefRequest.Field,
    compileTimeValue: BriefRequest.Field,
    parameterAnnotation: BriefRequest.Field,
    typeAnnotation: BriefRequest.Field,
    typeParameterAnnotation: BriefRequest.Field
) {
    /**
     * Each constructor parameter is copied once into a final property, which behaves the same as
     * declaring it val in the constructor.
     */
    val extensionRegistry = extensionRegistry
    val packageFqName = packageFqName
    val constructorAnnotation = constructorAnnotation
    val classAnnotation = classAnnotation
    val functionAnnotation = functionAnnotation
    /**
     * This property may be null, along with the three delegate-related properties below.
     */
    val fieldAnnotation = fieldAnnotation
    val propertyAnnotation = propertyAnnotation
    val propertyGetterAnnotation = propertyGetterAnnotation
    val propertySetterAnnotation = propertySetterAnnotation
    val delegateMethodAnnotation = delegateMethodAnnotation
    val delegateFieldAnnotation = delegateFieldAnnotation
    val delegatedPropertyAnnotation = delegatedPropertyAnnotation
    val enumEntryAnnotation = enumEntryAnnotation
    val compileTimeValue = compileTimeValue
    val parameterAnnotation = parameterAnnotation
    val typeAnnotation = typeAnnotation
    val typeParameterAnnotation = typeParameterAnnotation
}
