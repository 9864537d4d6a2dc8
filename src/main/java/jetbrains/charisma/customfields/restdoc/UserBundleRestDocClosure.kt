package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.user.UserBundle
import jetbrains.charisma.customfields.rest.Bundle
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal object UserBundleRestDocClosure : (GapDocContainer) -> Unit {
  override fun invoke(container: GapDocContainer) {
    container.entity<Bundle> {
      doc {
        "Database ID of the related bundle."
      }
      property(Bundle::id) {
        doc {
          "Database ID of the bundle."
        }
      }
    }

    container.entity<UserBundle> {
      doc {
        "Defines bundle of users."
      }
      property(UserBundle::groups) {
        doc {
          "Groups that are included in the bundle."
        }
        subResource {
          title {
            "Group"
          }
          doc {
            "Represents a group within YouTrack."
          }
          val groupIdDoc = "Database ID of the user group."
          getAll {
            doc {
              "Get a list of groups.\nYou can skip and get only groups that are in the custom range."
            }
          }
          get {
            doc {
              "Get a group by its database ID.\n$groupIdDoc"
            }
          }
          create {
            doc {
              "Creates a group."
            }
          }
          delete {
            doc {
              "Removes a group.\n$groupIdDoc"
            }
          }
        }
      }
      property(UserBundle::users) {
        doc {
          "Users that are included in the bundle."
        }
        subResource {
          title {
            "User"
          }
          doc {
            "Represents a user in YouTrack."
          }
          val userIdDoc = "Database ID of the user."
          getAll {
            doc {
              "Returns a list of user objects based on specified ordering."
            }
          }
          get {
            doc {
              "Returns a user by their database ID.\n$userIdDoc"
            }
          }
          create {
            doc {
              "Creates a user with a given username or login and email address."
            }
          }
          delete {
            doc {
              "Deletes a user by their database ID.\n$userIdDoc"
            }
          }
        }
      }
      property(UserBundle::readOnly) {
        readOnly {
          "Availability: 2018.2."
        }
        doc {
          "The read-only user group of the bundle. It cannot be removed from the bundle."
        }
        subResource {
          title {
            "Group"
          }
          doc {
            "Represents a group within YouTrack."
          }
          getAll {
            doc {
              "Get a list of groups.\nYou can skip and get only groups that are in the custom range."
            }
          }
        }
      }
    }

    container.resource<UserBundle, UserBundle>("admin/customFieldSettings/bundles/user") {
      doc {
        "Defines bundle of users."
      }
      val bundleIdDescription = "Database ID of the bundle."
      getAll {
        doc {
          "Gets a list of user bundles."
        }
      }
      get {
        doc {
          "Gets a user bundle by its database ID.\n$bundleIdDescription"
        }
      }
      create {
        doc {
          "Creates a user bundle."
        }
      }
      update {
        doc {
          "Updates name of the bundle.\n$bundleIdDescription"
        }
      }
      delete {
        doc {
          "Removes a user bundle.\n$bundleIdDescription"
        }
      }
    }
  }
}
