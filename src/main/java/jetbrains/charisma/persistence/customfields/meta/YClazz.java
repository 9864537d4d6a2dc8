/*
 * Describes a class in a type model: its members, its superclass chain and flags for JS and XML
 * output. Members are collected into allMembers through a one-time setMembers and through
 * addMember. lock() then sorts them and derives the serialized members list of fields and instance
 * methods; after that, addMember throws and an existing superclass can no longer be replaced.
 * findField and findMethod search this class and then its ancestors through getSuperClazzes, so
 * the nearest declaration wins.
 */
package jetbrains.charisma.persistence.customfields.meta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import jetbrains.mps.internal.collections.runtime.ISelector;
import jetbrains.mps.internal.collections.runtime.ITranslator2;
import jetbrains.mps.internal.collections.runtime.IWhereFilter;
import jetbrains.mps.internal.collections.runtime.ListSequence;
import jetbrains.mps.internal.collections.runtime.Sequence;
import jetbrains.mps.internal.collections.runtime.SetSequence;

@XmlRootElement
@XmlType(name = "class")
@XmlAccessorType(XmlAccessType.FIELD)
public class YClazz extends YType {

  /**
   * JAXB-visible subset filled by lock(): non-method members plus instance methods.
   */
  @XmlElement(name = "member") @XmlElementWrapper private List<YMember> members;
  /**
   * Full member list, including constructors and static methods; never serialized.
   */
  @XmlTransient private List<YMember> allMembers;
  /**
   * Written as the superclass's XML ID rather than as a nested element.
   */
  @XmlAttribute @XmlIDREF private YClazz superClass;
  @XmlTransient private boolean locked;
  @XmlTransient private String description;
  @XmlTransient private boolean ignoreInJs;
  @XmlTransient private boolean ignoreInXml;
  @XmlTransient private String since;

  @SuppressWarnings({"UnusedDeclaration"})
  public YClazz() {
  }

  public YClazz(String name) {
    super(name);
  }

  /**
   * Read-only view over allMembers, so callers cannot add members without going through the lock
   * check in addMember.
   */
  public List<YMember> getMembers() {
    return Collections.unmodifiableList(allMembers);
  }

  /**
   * Without a superclass, every member counts as declared here. Otherwise, members found in the
   * superclass's full list are removed; the check goes through a HashSet, so matching depends on
   * YMember's equals and hashCode.
   */
  public List<YMember> getDeclaredMembers() {
    if (getSuperClass() == null) {
      return getMembers();
    }
    final Set<YMember> parentMembers = SetSequence.fromSet(new HashSet<YMember>());
    SetSequence.fromSet(parentMembers).addSequence(ListSequence.fromList(getSuperClass().getMembers()));
    return ListSequence.fromList(allMembers).where(new IWhereFilter<YMember>() {
      public boolean accept(YMember it) {
        return !(SetSequence.fromSet(parentMembers).contains(it));
      }
    }).toListSequence();
  }

  @Deprecated
  public YMember getMember(final String name) {
    return ListSequence.fromList(members).findFirst(new IWhereFilter<YMember>() {
      public boolean accept(YMember it) {
        return equalsMemberName(it.getName(), name);
      }
    });
  }

    private static boolean equalsMemberName(Object o1, Object o2) {
        return (o1 != null ? o1.equals(o2) : o1 == o2);
    }

  /**
   * Takes the first match searching from this class outward, so a field redeclared in a subclass
   * shadows the inherited one.
   */
  public YField findField(String name) {
    return Sequence.fromIterable(this.<YField>findMembers(name, YField.class)).first();
  }

  /**
   * Among methods with this name and kind, returns the first whose parameter count equals
   * paramCount, again searching the subclass before its ancestors.
   */
  public YMethod findMethod(String name, final int paramCount, MethodType methodType) {
    return Sequence.fromIterable(findMethods(name, methodType)).findFirst(new IWhereFilter<YMethod>() {
      public boolean accept(YMethod it) {
        return ListSequence.fromList(it.getParameters()).count() == paramCount;
      }
    });
  }

  /**
   * Concatenates, in chain order, each class's allMembers filtered by exact name and runtime type;
   * the cast is guarded by type.isInstance.
   */
  private <T extends YMember> Iterable<T> findMembers(final String name, final Class<T> type) {
    return ListSequence.fromList(getSuperClazzes()).translate(new ITranslator2<YClazz, T>() {
      public Iterable<T> translate(YClazz it) {
        return ListSequence.fromList(it.allMembers).where(new IWhereFilter<YMember>() {
          public boolean accept(YMember it) {
            return equalsFindName(it.getName(), name) && type.isInstance(it);
          }
        }).select(new ISelector<YMember, T>() {
          public T select(YMember it) {
            return (T) it;
          }
        });
      }
    });
  }

    private static boolean equalsFindName(Object o1, Object o2) {
        return (o1 != null ? o1.equals(o2) : o1 == o2);
    }

  public Iterable<YMethod> findMethods(String name, final MethodType methodType) {
    return Sequence.fromIterable(this.<YMethod>findMembers(name, YMethod.class)).where(new IWhereFilter<YMethod>() {
      public boolean accept(YMethod it) {
        return it.getMethodType() == methodType;
      }
    });
  }

  /**
   * Returns this class followed by each ancestor, for example [C, B, A] for C extends B extends A;
   * the loop ends at the first null superclass.
   */
  public List<YClazz> getSuperClazzes() {
    List<YClazz> res = ListSequence.fromList(new ArrayList<YClazz>());
    YClazz cur = this;
    while (cur != null) {
      ListSequence.fromList(res).addElement(cur);
      cur = cur.getSuperClass();
    }
    return res;
  }

  /**
   * Throws IllegalStateException if a member list is already present, so only the first call per
   * instance succeeds.
   */
  public void setMembers(List<YMember> members) {
    YClazz.checkAlreadySet(allMembers);
    allMembers = members;
  }

  public void addMember(YMember member) {
    if (locked) {
      throw new IllegalStateException("The instance has already been locked");
    }
    ListSequence.fromList(allMembers).addElement(member);
  }

  public YClazz getSuperClass() {
    return superClass;
  }

  /**
   * A superclass may still be set after locking while none is present; only replacing an existing
   * one is refused.
   */
  public void setSuperClass(YClazz superClass) {
    if (locked && this.superClass != null) {
      throw new IllegalStateException("The instance has already been locked");
    }
    this.superClass = superClass;
  }

  /**
   * Skips ancestors flagged ignoreInJs: if C extends B extends A and B is ignored, C reports A. If
   * A is ignored too, the result is null.
   */
  public YClazz getSuperClassForJs() {
    if (superClass != null && superClass.isIgnoreInJs()) {
      return superClass.getSuperClassForJs();
    }
    return superClass;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public boolean isIgnoreInJs() {
    return ignoreInJs;
  }

  public void setIgnoreInJs(boolean ignoreInJs) {
    this.ignoreInJs = ignoreInJs;
  }

  public boolean isIgnoreInXml() {
    return ignoreInXml;
  }

  public void setIgnoreInXml(boolean ignoreInXml) {
    this.ignoreInXml = ignoreInXml;
  }

  public void lock() {
    locked = true;
    // The sort key prefixes the name by kind: fields get no prefix, static methods "_", instance
    // methods "__", constructors "___". For example, an instance method getName sorts under
    // "__getName".
    allMembers = ListSequence.fromList(allMembers).sort(new ISelector<YMember, Comparable<?>>() {
      public Comparable<?> select(YMember it) {
        String prefix = "";
        if (it instanceof YMethod) {
          YMethod method = ((YMethod) it);
          if (method.getMethodType() == MethodType.CONSTRUCTOR) {
            prefix = "___";
          } else if (method.getMethodType() == MethodType.INSTANCE) {
            prefix = "__";
          } else {
            prefix = "_";
          }
        }
        return prefix + it.getName();
      }
    }, true).toListSequence();
    // Constructors and static methods remain only in allMembers.
    members = ListSequence.fromList(allMembers).where(new IWhereFilter<YMember>() {
      public boolean accept(YMember it) {
        return !(it instanceof YMethod) || ((YMethod) it).getMethodType() == MethodType.INSTANCE;
      }
    }).toListSequence();
  }

  public YMember[] getDeclaredMembersArray() {
    return ListSequence.fromList(getDeclaredMembers()).distinct().toGenericArray(YMember.class);
  }

  /**
   * The copy drops members flagged ignoreInXml from both lists and shares the superclass
   * reference. Description, since and the flags, including locked, keep their defaults.
   */
  public YClazz xmlSerializableCopy() {
    YClazz copy = new YClazz(this.getName());
    copy.members = ListSequence.fromList(members).where(new IWhereFilter<YMember>() {
      public boolean accept(YMember it) {
        return !(it.isIgnoreInXml());
      }
    }).toListSequence();
    copy.allMembers = ListSequence.fromList(allMembers).where(new IWhereFilter<YMember>() {
      public boolean accept(YMember it) {
        return !(it.isIgnoreInXml());
      }
    }).toListSequence();
    copy.superClass = superClass;
    return copy;
  }

  public String getSince() {
    return since;
  }

  public void setSince(String since) {
    this.since = since;
  }

  /**
   * Guard for one-shot setters: any non-null current value triggers IllegalStateException.
   */
  static void checkAlreadySet(Object o) {
    if (o != null) {
      throw new IllegalStateException("Can call this setter only once");
    }
  }
}
