/*
 * Describes a method member: its return type reference, parameter list, MethodType, optional
 * extended type, owning YClazz and return-value documentation. Return type and parameters are
 * serialized to XML; the rest is transient. Several setters pass the current value to
 * YClazz.checkAlreadySet before assigning. getCompliantSetterName and getPropertyName derive
 * bean-style names from the name of a method without parameters.
 */
package jetbrains.charisma.persistence.customfields.meta;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang.StringUtils;

import jetbrains.mps.internal.collections.runtime.ISelector;
import jetbrains.mps.internal.collections.runtime.ListSequence;

@XmlType(name = "method")
@XmlAccessorType(value = XmlAccessType.FIELD)
public class YMethod extends YMember {

  @XmlElement
  private YTypeReference returnTypeRef;

  @XmlElement
  private List<YMethodParameter> parameters;

  @XmlTransient
  private MethodType methodType;

  @XmlTransient
  private YTypeReference extendedType;

  @XmlTransient
  private YClazz definedIn;

  @XmlTransient
  private String returnValueDescription;

  @XmlTransient
  private boolean acceptsJson;

  @SuppressWarnings("UnusedDeclaration")
  public YMethod() {
  }

  /**
   * Defaults the domain to WORKFLOW and the method type to INSTANCE.
   */
  public YMethod(String name) {
    this(name, "WORKFLOW", "INSTANCE");
  }

  /**
   * Sets the protected backing fields directly because it delegates to the one-argument
   * constructor, not to the YMember constructor that takes them.
   */
  public YMethod(String name, MethodType methodType, Object ktBackingFunction, Object ktReceiver) {
    this(name);
    this.methodType = methodType;
    this.ktBackingElement = ktBackingFunction;
    this.ktReceiver = ktReceiver;
  }

  public YMethod(String name, String domain, String methodType) {
    super(name, domain);
    this.methodType = MethodType.valueOf(methodType);
  }

  /**
   * Gives the copy its own return type reference and a fresh list of parameter copies, each made
   * by the YMethodParameter copy constructor. extendedType and definedIn stay shared. Requires
   * that.returnTypeRef to be non-null.
   */
  public YMethod(YMethod that, String domain) {
    super(that, domain);
    returnTypeRef = new YTypeReference(that.returnTypeRef);
    methodType = that.methodType;
    parameters = ListSequence.<YMethodParameter>fromList(that.parameters).select(new ISelector<YMethodParameter, YMethodParameter>() {
      public YMethodParameter select(YMethodParameter it) {
        return new YMethodParameter(it);
      }
    }).toListSequence();
    extendedType = that.extendedType;
    definedIn = that.definedIn;
    returnValueDescription = that.returnValueDescription;
    acceptsJson = that.acceptsJson;
  }

  public List<YMethodParameter> getParameters() {
    return parameters;
  }

  public void setParameters(List<YMethodParameter> parameters) {
    YClazz.checkAlreadySet(this.parameters);
    this.parameters = parameters;
  }

  public YTypeReference getReturnTypeRef() {
    return returnTypeRef;
  }

  public void setReturnTypeRef(YTypeReference returnTypeRef) {
    YClazz.checkAlreadySet(this.returnTypeRef);
    this.returnTypeRef = returnTypeRef;
  }

  /**
   * Reads the cardinality from the return type reference, which must already be set.
   */
  public YCardinality getCardinality() {
    return returnTypeRef.getCardinality();
  }

  public MethodType getMethodType() {
    return methodType;
  }

  public YTypeReference getExtendedType() {
    return extendedType;
  }

  public void setExtendedType(YTypeReference extendedType) {
    YClazz.checkAlreadySet(this.extendedType);
    this.extendedType = extendedType;
  }

  public YClazz getDefinedIn() {
    return definedIn;
  }

  public void setDefinedIn(YClazz definedIn) {
    YClazz.checkAlreadySet(this.definedIn);
    this.definedIn = definedIn;
  }

  public String getReturnValueDescription() {
    return returnValueDescription;
  }

  public void setReturnValueDescription(String returnValueDescription) {
    this.returnValueDescription = returnValueDescription;
  }

  public boolean isAcceptsJson() {
    return acceptsJson;
  }

  public void setAcceptsJson(boolean acceptsJson) {
    this.acceptsJson = acceptsJson;
  }

  /**
   * Only methods without parameters qualify, and the prefix is matched as plain text. "isResolved"
   * gives "setResolved" and "getState" gives "setState". "canEdit" gives "setCanEdit" with its
   * first letter upper-cased, and "becomesReported" gives "setBecomesReported". Any other name
   * gives null.
   */
  public String getCompliantSetterName() {
    if (ListSequence.fromList(parameters).count() > 0) {
      return null;
    }
    String name = this.getName();
    if (name.startsWith("is")) {
      return "set" + StringUtils.substring(name, 2);
    }
    if (name.startsWith("get")) {
      return "set" + StringUtils.substring(name, 3);
    }
    if (name.startsWith("can") || name.startsWith("becomes")) {
      return "set" + Character.toTitleCase(name.charAt(0)) + StringUtils.substring(name, 1);
    }
    return null;
  }

  /**
   * Unlike getCompliantSetterName, this needs an upper-case letter after the prefix. "getState"
   * gives "state", while "isResolved" and "canEdit" come back unchanged. "getaway" and "get" give
   * null.
   */
  public String getPropertyName() {
    if (ListSequence.fromList(parameters).count() > 0) {
      return null;
    }
    String name = this.getName();
    if (hasPrefix(name, "get")) {
      return "" + Character.toLowerCase(name.charAt(3)) + StringUtils.substring(name, 4);
    }
    if (hasPrefix(name, "can") || hasPrefix(name, "is") || hasPrefix(name, "becomes")) {
      return name;
    }
    return null;
  }

  /**
   * The length check guards charAt, so a name equal to the prefix is rejected.
   */
  private boolean hasPrefix(String name, String prefix) {
    return name.length() > prefix.length() && name.startsWith(prefix) && Character.isUpperCase(name.charAt(prefix.length()));
  }
}
