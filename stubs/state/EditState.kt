// Stand-in for the host's edit state (outside this module), which FormCallbacks reports.
package state

enum class EditState { DEFAULT }
