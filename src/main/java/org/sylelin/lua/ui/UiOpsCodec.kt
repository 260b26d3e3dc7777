package org.sylelin.lua.ui

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Decodes the `heli_ui_ops` binary batch into [LuaPatchOp]s.
 *
 * Wire format (little-endian):
 *   count u32
 *   count × op:
 *     opTag u8:  0=Insert 1=Remove 2=Move 3=SetProps
 *     Insert:   parentId i32 (-1 = root), index u32, template
 *     Remove :  id u32
 *     Move   :  id u32, newParentId i32 (-1 = root), newIndex u32
 *     SetProps: id u32, propCount u32, (keyLen u32, key, valLen u32, val) × propCount
 *   template: keyLen u32, key, typeLen u32, typeName, propCount u32,
 *             (keyLen u32, key, valLen u32, val) × propCount,
 *             childCount u32, template × childCount
 *
 * Any malformed input (truncated data, unknown op/type name, limit breaches)
 * yields null, so the whole batch is dropped.
 */
object UiOpsCodec {

    /**
     * Decode the engine's opcode batch into patch ops.
     * @return the decoded ops, or null on malformed input (whole batch dropped)
     */
    fun decode(bytes: ByteArray): List<LuaPatchOp>? {
        return try {
            val reader = Reader(bytes)
            val count = reader.u32()
            // Checked before allocation; the initial capacity is capped at 64 so a large but valid
            // count cannot pre-allocate much.
            if (count > 5_000) return null // op count limit
            val ops = ArrayList<LuaPatchOp>(count.coerceAtMost(64))
            repeat(count) { ops.add(decodeOp(reader)) }
            ops
        } catch (_: CodecError) {
            null
        }
    }

    // ---- Reader ----

    private class CodecError : Exception()

    private class Reader(private val bytes: ByteArray) {
        private val buf: ByteBuffer =
            ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)

        fun u8(): Int {
            if (buf.remaining() < 1) throw CodecError()
            return buf.get().toInt() and 0xFF
        }

        fun u32(): Int {
            if (buf.remaining() < 4) throw CodecError()
            // Read as signed then reject > Int.MAX (wire defines u32)
            val v = buf.int
            // Values of 2^31 and above read as negative and are rejected, so every u32 fits in a
            // non-negative Int.
            if (v < 0) throw CodecError()
            return v
        }

        fun i32(): Int {
            if (buf.remaining() < 4) throw CodecError()
            return buf.int
        }

        fun str(): String {
            val len = u32()
            // Max 1,048,576 bytes per string (structural limit)
            if (len > Limits.MAX_STRING_BYTES) throw CodecError()
            // Checked before allocating, so a claimed length beyond the remaining data cannot
            // force a large allocation.
            if (buf.remaining() < len) throw CodecError()
            val bytes = ByteArray(len)
            buf.get(bytes)
            return String(bytes, Charsets.UTF_8)
        }
    }

    private object Limits {
        const val MAX_STRING_BYTES = 1_048_576
        const val MAX_PROPS = 64
    }

    // ---- Decode ----

    private fun decodeOp(r: Reader): LuaPatchOp {
        return when (r.u8()) {
            0 -> {
                val parentRaw = r.i32() // -1 = root sentinel
                val index = r.u32()
                val node = readTemplate(r)
                // Only -1 means root; other negative parent ids pass through and the tree ignores
                // them as missing.
                val parentId: Int? = if (parentRaw == -1) null else parentRaw
                LuaPatchOp.Insert(parent = parentId, index = index, node = node)
            }
            1 -> LuaPatchOp.Remove(id = r.u32())
            2 -> {
                val id = r.u32()
                val parentRaw = r.i32()
                val index = r.u32()
                val parentId: Int? = if (parentRaw == -1) null else parentRaw
                LuaPatchOp.Move(id = id, parent = parentId, index = index)
            }
            3 -> {
                val id = r.u32()
                val count = r.u32()
                if (count > Limits.MAX_PROPS) throw CodecError()
                val props = LinkedHashMap<String, String>(count.coerceAtMost(16))
                repeat(count) {
                    val k = r.str()
                    val v = r.str()
                    // A repeated key keeps its last value.
                    props[k] = v
                }
                LuaPatchOp.SetProps(id = id, props = props)
            }
            else -> throw CodecError()
        }
    }

    private fun readTemplate(r: Reader): LuaNodeTemplate {
        // Templates may nest arbitrarily deep, so they are read with an
        // explicit stack of partially read nodes rather than by recursion.
        val keys = ArrayList<String>()
        val types = ArrayList<LuaComponent>()
        val propsStack = ArrayList<Map<String, String>>()
        val remaining = ArrayList<Int>()
        val childrenStack = ArrayList<ArrayList<LuaNodeTemplate>>()

        fun readHeader() {
            val key = r.str()
            // Length in UTF-16 chars after decoding, matching the tree's own key limit.
            if (key.length > 1_024) throw CodecError() // key limit 1,024 chars
            // An unknown component name fails the whole batch.
            val type = LuaComponent.parse(r.str()) ?: throw CodecError()
            val propCount = r.u32()
            if (propCount > Limits.MAX_PROPS) throw CodecError()
            val props = LinkedHashMap<String, String>(propCount.coerceAtMost(16))
            repeat(propCount) {
                val k = r.str()
                val v = r.str()
                props[k] = v
            }
            val childCount = r.u32()
            // Caps children per node, not the total; nesting depth is bounded only by the input
            // size.
            if (childCount > 5_000) throw CodecError() // structural child limit
            keys.add(key)
            types.add(type)
            propsStack.add(props)
            remaining.add(childCount)
            childrenStack.add(ArrayList(childCount.coerceAtMost(8)))
        }

        readHeader()
        while (true) {
            val top = remaining.lastIndex
            // While the top node still has unread children, the next header read is its next
            // child, in wire order.
            if (remaining[top] > 0) {
                remaining[top] = remaining[top] - 1
                readHeader()
                continue
            }
            val done = LuaNodeTemplate(
                key = keys.removeAt(top),
                component = types.removeAt(top),
                props = propsStack.removeAt(top),
                children = childrenStack.removeAt(top),
            )
            remaining.removeAt(top)
            // An empty stack after the pop means the root template is complete.
            if (childrenStack.isEmpty()) return done
            // A finished node is appended to its parent, so children keep their wire order.
            childrenStack[childrenStack.lastIndex].add(done)
        }
    }
}
