/*
 * Loads a command script from a resource, records where each label command sits, and executes the
 * commands against the game's shared services. runCommands either seeks label block + 1 or, when
 * skipSeek is set, resumes at commandIndex, and it calls executeCommand while running stays true.
 * A pausing command clears running, sets skipSeek and leaves its type in game.commandType.
 * tickScene then polls that type each frame and calls runCommands with textDrawer.options.slot
 * once the wait ends. Calls and returns share callStack and callDepth, IF and ELSE share ifStack
 * and stackTop, and the 128 flags hold condition values.
 */
package velmevio;

/**
 * 脚本（批处理）执行系统。命令索引从 0 开始。
 */
public class ScriptRunner {
    public final int slotA = 1;
    public final int slotB = 2;
    public final int slotC = 3;
    public final int slotD = 4;
    public final int slotE = 5;
    public final int slotF = 6;
    public final int slotG = 7;
    public final int slotH = 8;
    public final int slotI = 9;
    public final int slotJ = 10;
    public final int slotK = 11;
    public final int slotL = 12;
    public final int slotM = 13;

    /**
     * Byte position in the buffer being parsed. loadScript sets it to 2 after the size field and
     * to 11 after the name, and readCommand moves it past every field it reads.
     */
    public int readOffset; //脚本数据的读取偏移。
    /**
     * loadScript rejects the buffer with -1 unless these nine characters equal "HO SCRIPT".
     */
    String scriptName; //脚本头中的脚本标识。
    /**
     * Holds one RangeRecord per command in file order; commandIndex and the label positions both
     * index into it.
     */
    public ListNode commands = new ListNode(); //脚本命令列表。
    /**
     * Parallel to labelIds: entry i is the command index of the label whose id is labelIds[i].
     * With 256 slots, a script may hold at most 256 type-4 label commands.
     */
    public int[] labelPositions = new int[256]; //脚本的标签位置表。
    public int[] labelIds = new int[256]; //脚本的标签ID表。
    /**
     * Return positions, indexed by callDepth. IF condition values go in ifStack, indexed by
     * stackTop.
     */
    public int[] callStack = new int[256]; //脚本调用栈。
    public int[] ifStack = new int[256]; //IF 条件值栈。
    /**
     * -1 means no call is pending. callLabel pre-increments before storing, so the first call
     * fills callStack[0]. seekLabel and the end-of-script path in step reset it to -1.
     */
    public int callDepth; //脚本调用栈栈顶索引。
    /**
     * step increments before reading, so this is the index of the command most recently reached,
     * not the next one.
     */
    public int commandIndex; //当前执行到的脚本命令索引。
    /**
     * Both are set only when loadScript parses a whole script; step compares commandIndex against
     * commandTotal.
     */
    public int labelCount; //脚本的标签总数。
    public int commandTotal; //脚本命令总数。
    private GameCanvas game;
    private ResourceLoader resourceLoader;
    private TextDrawer textDrawer;
    private MapRenderer mapRenderer;
    private BattleField battleField;
    private MessageDialog messageDialog;
    private EffectHelper effectHelper;
    private ActionHandler actionHandler;
    private BattleScreen battleScreen;
    private CacheSlot cache;
    private EffectController effectController;
    private SpriteLoader spriteLoader;
    private EmoticonView emoticonView;
    private EffectDispatcher effectDispatcher;
    private Renderer painter;
    private ImageCache imageCache;
    private AchievementTracker achievementTracker;

    /**
     * The constructor fixes this at 128, so flag indexes in script arguments must lie in 0 to 127.
     */
    public final int flagCount;
    public int [] flags; //标志数据
    public boolean running; //运行状态（脚本正在运行）
    /**
     * Starts at 0 and enterBlock pre-increments it, so the first IF value is stored in ifStack[1].
     * Types 3 and 13 each pop one value.
     */
    public int stackTop; //IF 条件值栈的栈顶索引。
    /**
     * runCommands clears it on the call that uses it, so each pause allows one in-place resume.
     */
    public boolean skipSeek; //是否跳过 开始标签 的定位，直接继续执行
    /**
     * Set by a type-22 command through saveArgs; saveTempArgs copies this many values.
     */
    public int savedArgCount; //保存 脚本命令 参数数目。
    public int[] savedArgs; //脚本命令 的参数列表。
    /**
     * Filled only by saveTempArgs from a type-23 command.
     */
    public int[] tempArgs; //脚本命令的临时参数。
    /**
     * Set by types 25 and 37 and by a nonzero type 27; a type 27 with argument 0 clears it.
     */
    public boolean waiting; //等待标识
    /**
     * Written only by a type-27 command whose argument is 0, and that command does not pause.
     */
    public int lastArg; //脚本命令 运行 结束参数。
    /**
     * Block number of the last type-11 command; its scan stops at the type-12 command whose first
     * argument equals this value.
     */
    public int switchVar; //命令 11 所跳转块的编号。


    /**
     * Reads GameCanvas.instance, so the canvas must be created first. The service fields stay null
     * until bindServices runs.
     */
    public ScriptRunner() {
        this.flagCount = 128;
        this.flags = new int[this.flagCount];
        this.game = GameCanvas.instance;
    }

    /**
     * Copies each service reference from the game, so it must run after the game has built them
     * and before loadScript or runCommands use them. If a service is later replaced on the game,
     * the new one is not seen until this runs again.
     */
    public void bindServices() {
        this.resourceLoader = this.game.resourceLoader;
        this.textDrawer = this.game.textDrawer;
        this.mapRenderer = this.game.mapRenderer;
        this.battleField = this.game.battleField;
        this.effectHelper = this.game.effectHelper;
        this.actionHandler = this.game.actionHandler;
        this.battleScreen = this.game.battleScreen;
        this.cache = this.game.cache;
        this.effectController = this.game.effectController;
        this.spriteLoader = this.game.spriteLoader;
        this.emoticonView = this.game.emoticonView;
        this.effectDispatcher = this.game.effectDispatcher;
        this.painter = this.game.painter;
        this.imageCache = this.game.imageCache;
        this.achievementTracker = this.game.achievementTracker;
    }

    /**
     * 加载脚本数据，建立命令列表和标签表。
     *
     * @param scriptId 脚本ID。
     * @return 成功为 0，失败为 -1。
     */
    public int loadScript(int scriptId) {
        // The position, index and list are reset before loading, so a missing resource still
        // leaves an empty command list.
        this.readOffset = 0;
        this.commandIndex = 0;
        this.clearCommands();
        byte buffer[] = this.resourceLoader.loadScpEntry(scriptId);
        if (buffer == null) {
            return -1;
        }
        // Skips the two-byte size field that readCommand reads from offset 0. The name fills bytes
        // 2 to 10, so the first command starts at offset 11.
        this.readOffset = 2;
        this.scriptName = ResourceLoader.readString(buffer, this.readOffset, 9);
        this.readOffset += 9;
        int labelCount = 0, commandCount = 0;
        if (this.scriptName.compareTo("HO SCRIPT") != 0) {
            return -1;
        }
        // Reads until readCommand returns null. A type-4 command registers its own index under the
        // id in its first argument. Example: if the command at index 2 is type 4 with argument 5,
        // then labelIds[0] is 5 and labelPositions[0] is 2. Labels stay in the list too, so these
        // indexes match positions in commands.
        while (true) {
            RangeRecord command = this.readCommand(buffer);
            if (command == null)
                break;
            // append's return value becomes the list, so the reassignment is needed.
            this.commands = ListNode.append(this.commands, command);
            if (command.type == 4) {
                int args[] = command.args;
                this.labelPositions[labelCount] = commandCount;
                this.labelIds[labelCount] = args[0];
                labelCount++;
            }
            commandCount++;
        }
        // commandTotal counts every parsed command, including labels and type-10 commands.
        this.labelCount = labelCount;
        this.commandTotal = commandCount;
        return 0;
    }

    /**
     * 清除命令列表。
     */
    public void clearCommands() {
        // Drops each record's args and label, from last to first, before clear(), whose return
        // value replaces the list. A null list is left as it is.
        if (this.commands != null) {
            for (int i = this.commands.count - 1; i >= 0; i--) {
                RangeRecord command = (RangeRecord) this.commands.valueAt(i);
                command.args = null;
                command.label = null;
            }
            this.commands = this.commands.clear();
        }
    }

    /**
     * 从脚本数据中读取一个命令。
     *
     * @param data 脚本数据。
     * @return 读取到的命令，数据结束时为 null。
     */
    public RangeRecord readCommand(byte[] data) {
        RangeRecord command = null;
        int args[] = null;
        // The first two bytes give the end offset of the command data, and parsing stops once
        // readOffset reaches it. A record is a 4-byte type, a 4-byte argument count, that many
        // 4-byte arguments, a 4-byte label length and that many label bytes. One argument and no
        // label thus take 16 bytes.
        int recordSize = ResourceLoader.readUnsigned(data, 0, 2);
        if (this.readOffset >= recordSize) {
            return null;
        }
        command = new RangeRecord();
        command.reset();
        command.type = ResourceLoader.readUnsigned(data, this.readOffset, 4);
        this.readOffset += 4;
        command.argCount = ResourceLoader.readUnsigned(data, this.readOffset, 4);
        this.readOffset += 4;
        // With a count of 0, no array is allocated here and the loop reads nothing. Commands whose
        // cases index args therefore need at least one argument.
        if (command.argCount > 0) {
            command.args = new int[command.argCount];
            args = command.args;
        }
        for (int i = 0; i < command.argCount; i++) {
            args[i] = ResourceLoader.readUnsigned(data, this.readOffset, 4);
            this.readOffset += 4;
        }
        int labelLength = ResourceLoader.readUnsigned(data, this.readOffset, 4);
        this.readOffset += 4;
        // A length of 0 leaves label null, and readOffset moves only past the length field.
        if (labelLength > 0) {
            String label = ResourceLoader.readString(data, this.readOffset, labelLength);
            this.readOffset += labelLength;
            command.label = label;
        } else
            command.label = null;
        return command;
    }

    /**
     * 将脚本的位置移到所需的标签。
     *
     * @param toFind 要在当前脚本中定位的标签ID。
     * @return 如果找到标签，则为true，否则为false。
     */
    public boolean seekLabel(int toFind) {
        // Any pending calls are dropped before the jump. commandIndex lands on the label command
        // itself, and since step increments first, the command after the label runs next.
        this.callDepth = -1;
        int labAddr = this.findLabel(toFind);
        if (labAddr == -1) {
            return false;
        }
        this.commandIndex = labAddr;
        return true;
    }

    /**
     * 获取给定标签标识的标签地址。如果没有找到标签，则为-1。
     *
     * @param toFind 需要获取地址的标签的ID。
     * @return 标签的地址，如果未找到则为-1。
     */
    public int findLabel(int toFind) {
        // Linear scan in load order, so when two labels share an id the earlier one wins.
        for (int i = 0; i < this.labelCount; i++) {
            if (this.labelIds[i] == toFind) {
                return this.labelPositions[i];
            }
        }
        return -1;
    }

    /**
     * 获取当前加载的脚本中的命令总数。
     *
     * @return 当前脚本中的命令总数。
     */
    public int getCommandCount() {
        return this.commandTotal;
    }

    /**
     * 跳转到批处理中的下一个命令。
     *
     * @param followCalls 是否处理调用与返回命令。
     * @return 如果移到了可执行的命令，则为true，否则为false。
     */
    public boolean step(boolean followCalls) {
        // Types 8, 9 and 5 are only acted on when followCalls is true. Otherwise they come
        // back to the caller as ordinary commands.
        RangeRecord command;
        // Advances at least once and keeps going past type-10 commands. Running off the end clears
        // the call stack and returns false.
        do {
            this.commandIndex++;
            if (this.commandIndex >= this.getCommandCount()) {
                this.callDepth = -1;
                return false;
            }
            command = this.commands != null
                    ? (RangeRecord) this.commands.valueAt(this.commandIndex)
                    : null;
            // If the list is null or valueAt gives null, returns false without touching callDepth.
            if (command == null) {
                return false;
            }
        } while (command.type == 10); // 类型 10 的命令直接跳过。
        // A successful call leaves commandIndex on the target label command, which executeCommand
        // then runs with no matching case. Example: a call at index 7 to a label at 20 pushes 8
        // and sets commandIndex to 20. A failed call ends the run.
        if (command.type == 8 && followCalls) {
            if (this.callLabel(command.args[0])) {
                return true;
            }
            this.callDepth = -1;
            return false;
        }
        // Type 9 ends the run in the same way as running off the end.
        if (command.type == 9 && followCalls) {
            this.callDepth = -1;
            return false;
        }
        // After a return, the command at the saved address is reached without another step, so it
        // is the one that runs next. Only a type-8 call found there is followed again. For
        // example, a call made at index 7 returns to 8. An empty call stack ends the run.
        if (command.type == 5 && followCalls) {
            if (this.returnFromCall()) {
                command = (RangeRecord) this.commands.valueAt(this.commandIndex);
                if (command.type == 8)
                    this.callLabel(command.args[0]);
                return true;
            }
            this.callDepth = -1;
            return false;
        }
        if (this.commandIndex >= this.getCommandCount()) {
            this.callDepth = -1;
            return false;
        }

        return true;
    }

    /**
     * 跳转到给定标签的地址。
     *
     * @param label 标签ID。
     * @return 如果跳转成功，则为true，否则为false。
     */
    public boolean callLabel(int label) {
        // Refuses once callDepth passes 100. Calls are accepted at depths -1 to 100, so at most
        // 102 return addresses are stored, in callStack[0] to callStack[101].
        if (this.callDepth > 100) {
            return false;
        }
        int labelAddr = this.findLabel(label);
        if (labelAddr == -1) {
            return false;
        }
        // The saved address is the command after the call, because returnFromCall resumes there
        // without stepping.
        this.callStack[++this.callDepth] = this.commandIndex + 1;
        this.commandIndex = labelAddr;
        return true;
    }

    /**
     * 从调用返回脚本的前面位置。
     *
     * @return 如果成功返回，则为true，否则为false。
     */
    public boolean returnFromCall() {
        // An empty stack returns false and leaves commandIndex unchanged.
        if (this.callDepth < 0) {
            return false;
        }
        this.commandIndex = this.callStack[this.callDepth];
        this.callDepth--;
        return true;
    }

    /**
     * 从脚本中获取当前命令类型。
     *
     * @return 当前命令的类型。
     */
    public int getCommandType() {
        // These accessors read the record at commandIndex, so they are meaningful only after step
        // returned true or a seek landed inside the list.
        return ((RangeRecord) this.commands.valueAt(this.commandIndex)).type;
    }

    /**
     * 获取当前脚本命令的参数。
     *
     * @return 数组整数的命令参数。
     */
    public int[] getCommandArgs() {
        return ((RangeRecord) this.commands.valueAt(this.commandIndex)).args;
    }

    /**
     * 获取当前脚本命令。
     *
     * @return 当前脚本命令。
     */
    public RangeRecord currentCommand() {
        return (RangeRecord) this.commands.valueAt(this.commandIndex);
    }

    /**
     * 获取当前脚本命令的参数数目。
     *
     * @return 命令参数的数目。
     */
    public int getCommandArgCount() {
        return ((RangeRecord) this.commands.valueAt(this.commandIndex)).argCount;
    }

    /**
     * 处理脚本命令 IF 语句。
     *
     * @return 如果当前语句为 false，则为true，否则为false。
     */
    public boolean enterBlock(int index, int blockId) {
        // Pushes the flag's value; a nonzero value returns false so the body after the IF runs. A
        // zero value scans forward with step(false), so calls are not followed, to the type-2
        // command whose first argument is blockId. It returns with commandIndex on that command,
        // so the ELSE command itself is not executed but its body is. If the scan reaches the end,
        // running is cleared.
        this.ifStack[++this.stackTop] = this.flags[index];
        if (this.ifStack[this.stackTop] == 0) {
            for (;;) {
                if (!this.step(false)) {
                    this.running = false;
                    return true;
                }
                int cmd = this.getCommandType();
                int args[] = this.getCommandArgs();
                if (cmd == 2 && blockId == args[0]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 处理脚本命令 ELSE 语句。
     *
     * @return 如果当前语句为 false，则为true，否则为false。
     */
    public boolean elseBlock(int blockId) {
        // Logical NOT of the IF value: a set flag becomes 0, which skips this ELSE body.
        this.ifStack[this.stackTop] = this.ifStack[this.stackTop] == 0 ? 1 : 0;
        // The scan uses step(false) and seeks the type-3 command with the same block id. It
        // returns with commandIndex on that command, so the end command itself is not executed and
        // the next step continues after it. Reaching the end of the script clears running.
        if (this.ifStack[this.stackTop] == 0) {
            for (;;) {
                if (!this.step(false)) {
                    this.running = false;
                    return true;
                }
                int cmd = this.getCommandType();
                int args[] = this.getCommandArgs();
                if (cmd == 3 && blockId == args[0]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检查是否清除了给定索引的标志。
     *
     * @return 如果标志被清除，则为true，否则为false。
     */
    public boolean isFlagClear(int index) {
        // index must lie in 0 to 127, like every flag index.
        return this.flags[index] == 0;
    }

    /**
     * 运行脚本，直到某条命令让它停下。
     *
     * @param block 开始运行的脚本块（从标签 block + 1 开始）。
     * @param fastForward true for the star key's run: pausing commands skip their animations and
     *        timers.
     */
    public void runCommands(int block, int kind, boolean fastForward) {
        // With skipSeek set, execution resumes from commandIndex. Otherwise it starts at label
        // block + 1, so script block 0 is label 1.
        boolean executeWithoutSeek = false;
        if (this.skipSeek) {
            executeWithoutSeek = true;
            this.skipSeek = false;
        }
        // If the label is missing, nothing executes and running keeps its previous value.
        if (executeWithoutSeek || this.seekLabel(block + 1)) {
            this.running = true;
            while (this.running) {
                this.executeCommand(kind, fastForward);
            }
        }
    }

    public void executeCommand(int kind, boolean fastForward) {
        int args[] = null;
        // Running off the end advances options.slot, so the next runCommands seeks the label of the
        // following block.
        if (!this.step(true)) {
            // Type 0 tells tickScene that no command is waiting, and it is one of the types that
            // end runUntilBreak.
            this.game.commandType = 0;
            this.running = false;
            this.textDrawer.options.slot++;
            return;
        }
        // lastCommandType keeps the type that was current before this command replaces it.
        this.game.lastCommandType = this.game.commandType;
        // Tests the previous command's type, since commandType is only updated below. Types 28,
        // 49, 54 and 0 leave commandBusy false, and tickScene applies the same test each frame.
        if (this.game.commandType != 28 &&
            this.game.commandType != 49 &&
            this.game.commandType != 54 &&
            this.game.commandType != 0
        ) {
            this.game.commandBusy = true;
        } else {
            this.game.commandBusy = false;
        }

        // 执行
        int cmd = this.getCommandType();
        args = this.getCommandArgs();
        this.game.commandType = cmd;

        // Types with no case here, such as type-4 labels, do nothing, and the loop in runCommands
        // moves on.
        switch (cmd) {
            case 1:
                // args[0] is the flag index and args[1] the block id; a skipped body returns
                // early.
                if (this.enterBlock(args[0], args[1]))
                    return;
                break;
            case 2:
                if (this.elseBlock(args[0]))
                    return;
                break;
            case 3:
                // Types 3 and 13 both pop one IF value.
                this.stackTop--;
                break;
            case 6:
                // Types 6 and 7 set and clear a flag that later IF and type-12 commands test.
                this.flags[args[0]] = 1;
                break;
            case 7:
                this.flags[args[0]] = 0;
                break;
            case 11: {
                // 从头查找编号相同的命令 12。
                this.flags[args[0]] = 1;
                // The block's own flag is also set, so a type-12 check on the same number finds it
                // set.
                this.switchVar = args[0];
                // Rewinds to 0 and steps without following calls; because step increments first,
                // the command at index 0 is never examined. The search returns with commandIndex
                // on the matching type-12 command, which is not executed. running stays true, so
                // the next executeCommand continues after it. With no match, running is cleared.
                this.commandIndex = 0;
                this.skipSeek = false;
                int blockCmd;
                int[] blockArgs;
                do {
                    if (!this.step(false)) {
                        this.running = false;
                        return;
                    }
                    blockCmd = this.getCommandType();
                    blockArgs = this.getCommandArgs();
                } while (blockCmd != 12 || blockArgs[0] != this.switchVar);
                return;
            }
            case 12:
                if (this.isFlagClear(args[0]))
                    return;
                break;
            case 13:
                this.stackTop--;
                break;
            case 20:
            case 50:
                this.game.label = this.currentCommand().label; //这里标签指定字串
                // Cases that clear running and set skipSeek pause here. The next runCommands
                // resumes after this command; tickScene does that for the types it polls.
                this.running = false;
                this.skipSeek = true;
                break;
            // Pauses with nothing to wait for; tickScene does nothing for type 21.
            case 21:
                this.running = false;
                this.skipSeek = true;
                break;
            case 22:
                this.saveArgs(args);
                break;
            case 23:
                this.saveTempArgs(args);
                break;
            case 24:
                // Converts cell coordinates to pixels: arguments (3, 2) with 16-pixel cells give
                // (48, 32). tickScene's case 24 resumes when stepCamera, moving toward the
                // layout's camera target with 32, returns true.
                this.mapRenderer.storeCameraPos(
                    args[0] * this.mapRenderer.layout.cellWidth,
                    args[1] * this.mapRenderer.layout.cellHeight);
                this.running = false;
                this.skipSeek = true;
                break;
            case 25:
                // tickScene's case 25 only raises fadeStep each frame, to at most 4, and does not
                // call runCommands itself.
                this.game.messageSpeed = 5;
                this.game.messageState = 0;
                this.game.label = this.currentCommand().label;
                this.running = false;
                this.game.indexHolder.index = 0;
                this.game.fadingIn = true;
                this.skipSeek = true;
                this.waiting = true;
                break;
            case 26:
                // The unit found by the label name becomes scriptActor for later commands. With
                // the camera free, its typeId is read at once, so the name must match a unit.
                this.game.scriptActor = this.battleField.findUnitByName(this.currentCommand().label);
                if (!this.game.cameraFixed) {
                    // Units of type 31 or 32 get the camera target 115 units higher.
                    if (this.game.scriptActor.typeId != 32
                            && this.game.scriptActor.typeId != 31) {
                        this.mapRenderer.setCameraTarget(
                            this.game.scriptActor.pixelPos.first,
                            this.game.scriptActor.pixelPos.second);
                    } else
                        this.mapRenderer.setCameraTarget(
                            this.game.scriptActor.pixelPos.first,
                            this.game.scriptActor.pixelPos.second - 115);
                }
                break;
            case 27:
                // With fastForward true, as from runUntilBreak, no timer is started, but the
                // script still pauses.
                if (!fastForward) {
                    // A zero argument neither waits nor pauses and records 0 in lastArg; execution
                    // moves straight to the next command.
                    if (args[0] == 0) {
                        this.waiting = false;
                        this.lastArg = args[0];
                        break;
                    }
                    // A nonzero argument resets game.timer and stores the wait. tickScene's cases
                    // 27 and 54 resume once checkTimer reports the wait elapsed, and then set
                    // waitTime to 0.
                    this.waiting = true;
                    this.game.resetTimer(this.game.timer);
                    this.game.waitTime = args[0];
                }
                this.running = false;
                this.skipSeek = true;
                break;
            case 28:
                // Holds a combatant count: tickScene resumes once countCombatants() is at or below
                // it, so 0 waits until none are left.
                this.game.indexHolder.index = args[0];
                this.running = false;
                this.skipSeek = true;
                break;
            case 29:
                // The index is passed as a byte, so values above 127 wrap: 200 becomes -56.
                // tickScene has no wait for type 29.
                this.game.indexHolder.index = args[0];
                this.messageDialog = this.game.getMessageDialog();
                this.messageDialog.showDialog();
                this.battleScreen.enterMap((byte) this.game.indexHolder.index, 0);
                this.game.releaseMessageDialog();
                this.running = false;
                this.skipSeek = true;
                break;
            case 30:
                int entry = args[0];
                // With fastForward false the action is played and tickScene waits for its
                // animation. Otherwise only the pause happens.
                if (!fastForward) {
                    IndexHolder holder = new IndexHolder(entry);
                    // Sends action code 12 to scriptActor with no performer, carrying the entry
                    // number.
                    this.effectHelper.resolveAction(null, this.game.scriptActor, 12, holder);
                }
                this.running = false;
                this.skipSeek = true;
                break;
            case 31:
                // Uses the same cell-to-pixel conversion as type 24, but sets the camera target
                // directly and does not pause.
                this.mapRenderer.setCameraTarget(
                    args[0] * this.mapRenderer.layout.cellWidth,
                    args[1] * this.mapRenderer.layout.cellHeight);
                break;
            case 32:
                int moveType = args[0];
                // Fast-forward places the actor at once, with args[0] as the first tile coordinate
                // and tilePos.second unchanged. Otherwise action code 3 carries the value, and
                // tickScene's case 32 waits until isBehind returns true for targetColumn, then
                // sends action code 4 before resuming.
                if (fastForward) {
                    this.battleField.setPosition(this.game.scriptActor, moveType,
                        this.game.scriptActor.tilePos.second);
                } else {
                    IndexHolder holder = new IndexHolder(moveType);
                    this.effectHelper.resolveAction(null, this.game.scriptActor, 3, holder);
                }
                this.running = false;
                this.skipSeek = true;
                break;
            case 33:
                // Starts a fade at 2 with fadingIn set. tickScene adds 2 per frame up to 32, then
                // subtracts 2. When the value would fall below 2, it releases image keys 221 to
                // 225 and resumes with kind -1.
                this.game.fadingIn = true;
                this.game.indexHolder.index = 2;
                this.running = false;
                this.skipSeek = true;
                break;
            case 34:
                ((SaveData2) this.actionHandler.currentActor.data).paused = true;
                break;
            case 35:
                ((SaveData2) this.actionHandler.currentActor.data).paused = false;
                break;
            case 36:
                // Sets eventPending and sends action code 6 to the unit named by the label. A
                // later type 49 waits in tickScene until eventPending is false again.
                this.game.eventPending = true;
                FrameContext unit = this.battleField.findUnitByName(this.currentCommand().label);
                this.effectHelper.resolveAction(null, unit, 6, null);
                break;
            case 37:
                // Counts frames, not timer time: tickScene decrements waitTime each call and
                // resumes at 0 or below, so a value of 30 resumes on the 30th tick.
                this.waiting = true;
                this.game.waitTime = args[0];
                this.running = false;
                this.skipSeek = true;
                break;
            case 38:
                // Argument 0 sets facingRight true; any other value clears it.
                if (args[0] == 0)
                    this.game.scriptActor.facingRight = true;
                else
                    this.game.scriptActor.facingRight = false;
                break;
            case 39:
                // tickScene's case 39 adds 5 per frame while fadingIn is set and resumes on the
                // frame the value passes 32. From 0 that is 5, 10 … 30, then 35 on the seventh
                // tick.
                this.game.indexHolder.index = 0;
                this.game.fadingIn = true;
                this.running = false;
                this.skipSeek = true;
                // A messageState of -1 restarts messages at speed 5 and state 0; any other state
                // becomes 3.
                if (this.game.messageState == -1) {
                    this.game.messageSpeed = 5;
                    this.game.messageState = 0;
                } else
                    this.game.messageState = 3;
                SaveData2 xz = (SaveData2) this.actionHandler.currentActor.data;
                break;
            case 40:
                // The label names a unit type, which spawnEntity places at args[0], args[1].
                int unitId = this.battleField.findUnitType(this.currentCommand().label);

                FrameContext spawned = this.battleField.spawnEntity(unitId, args[0], args[1]);
                // args2 is the same array as args, so this command needs three arguments. A third
                // argument of 0 sets facingRight.
                int args2[] = this.getCommandArgs();
                if (spawned != null) {
                    if (args2[2] == 0)
                        spawned.facingRight = true;
                    else
                        spawned.facingRight = false;
                }
                break;
            case 41:
                // A name that matches no unit is ignored.
                String activeName = this.currentCommand().label;
                FrameContext activeUnit = this.battleField.findUnitByName(activeName);
                if (activeUnit != null) {
                    activeUnit.isAlive = false;
                }
                break;
            case 42:
                // Facing is true only when a third argument exists and is 0, so a two-argument
                // command sets it false. The motion fields are then reset and the camera follows
                // unless it is fixed. This command does not pause.
                this.battleField.setPosition(this.game.scriptActor, args[0], args[1]);
                this.battleField.setFacing(this.game.scriptActor, args.length > 2 && args[2] == 0);

                this.game.scriptActor.motion.airborne = false;
                this.game.scriptActor.motion.startSpeedX = 0;
                this.game.scriptActor.motion.arcTime = 0;
                this.game.scriptActor.motion.visible = false;
                if (!this.game.cameraFixed)
                    this.mapRenderer.setCameraTarget(this.game.scriptActor.pixelPos.first,
                        this.game.scriptActor.pixelPos.second);
                break;
            case 43:
                this.mapRenderer.spawnStaticObjects();
                break;
            case 44:
                int stage = this.textDrawer.options.stage;
                // Screen 38 resets the save data, heroes, skills and progress, then enters map 0.
                // Any other screen only sets screenMode 2 and records the pause time.
                if (stage == 38)
                {
                    // The two branches differ only in their starting values: 600, expPool 10000
                    // and screen 20 here; 300, expPool 0 and screen 0 below.
                    if (GameCanvas.specialMode) {
                        SaveData2 save = (SaveData2) this.actionHandler.currentActor.data;
                        this.actionHandler.currentActor.hp = 600;
                        this.actionHandler.currentActor.maxHp = 600;
                        save.energy = 600;
                        save.maxEnergy = 600;
                        save.expPool = 10000;

                        // The dialog is shown and drawn before the reset, drawn again after the
                        // skill table reloads, and released after enterMap.
                        this.messageDialog = this.game.getMessageDialog();
                        this.messageDialog.showDialog();
                        this.messageDialog.drawDialog();

                        this.battleScreen.state.startTime = this.cache.getLastTime();

                        this.textDrawer.options.stage = 20;
                        this.battleScreen.setGameSpeed(this.textDrawer.progress.width);

                        // Clears all 30 skillLevels, then enables 0, 10 and 20 as the first entry
                        // of three equippedSkills rows. -1 marks an empty slot.
                        for (int i = 0; i < 30; i++)
                            save.skillLevels[i] = 0;
                        save.skillLevels[0] = 1;
                        save.equippedSkills[0][0] = 0;
                        save.equippedSkills[0][1] = -1;
                        save.equippedSkills[0][2] = -1;
                        save.skillLevels[10] = 1;
                        save.equippedSkills[1][0] = 10;
                        save.equippedSkills[1][1] = -1;
                        save.equippedSkills[1][2] = -1;
                        save.skillLevels[20] = 1;
                        save.equippedSkills[2][0] = 20;
                        save.equippedSkills[2][1] = -1;
                        save.equippedSkills[2][2] = -1;

                        save.slotCount = 4;

                        this.actionHandler.clearEffects(this.actionHandler.currentActor);
                        this.effectController.stopEffects(this.actionHandler.currentActor);
                        this.battleScreen.resetHeroes();
                        this.actionHandler.loadSkillTable(this.actionHandler.currentActor);

                        this.messageDialog.drawDialog();

                        // 重新绑定所有角色名称和技能名称
                        for (int i = 0; i < 3; i++) {
                            // Binds sprites 0 to 2 of "hero" to weaponSprites after resetHeroes
                            // has run.
                            this.spriteLoader.loadSprite("hero", i, this.actionHandler.weaponSprites[i]);
                        }
                        // Negative equippedSkills entries are empty and get no text. Any skill id
                        // stored must be below the length of skillSprites.
                        for (int i = 0; i < 3; i++) {
                            for (int j = 0; j < 3; j++) {
                                SaveData2 data2 = (SaveData2) this.actionHandler.currentActor.data;
                                if (data2.equippedSkills[i][j] >= 0) {
                                    int skillId = data2.equippedSkills[i][j];
                                    this.spriteLoader.loadSprite("heroskill", data2.equippedSkills[i][j], this.actionHandler.skillSprites[skillId]);
                                }
                            }
                        }
                        this.actionHandler.selectWeapon(0);

                        ((SaveData2) this.actionHandler.currentActor.data).anchor.group = -1;

                        // 消息选择的初始化
                        this.battleScreen.state.choosing = false;

                        // 初始化已完成的设置
                        for (int i = 0; i < 16; i++) {
                            this.game.visitedEntries[i] = false;
                        }

                        // Options and all data are saved after every reset field above is set, and
                        // before enterMap(0, 0).
                        this.textDrawer.saveOptions();
                        this.textDrawer.saveAllData();
                        this.mapRenderer.setTileIds();
                        this.battleScreen.enterMap(0, 0);
                        this.game.releaseMessageDialog();

                    } else {
                        SaveData2 save = (SaveData2) this.actionHandler.currentActor.data;
                        this.messageDialog = this.game.getMessageDialog();
                        this.messageDialog.showDialog();
                        this.messageDialog.drawDialog();

                        this.battleScreen.state.startTime = this.cache.getLastTime();

                        this.textDrawer.options.stage = 0;
                        // The save object is fetched again from the same actor data.
                        save = (SaveData2) this.actionHandler.currentActor.data;
                        this.actionHandler.currentActor.hp = 300;
                        this.actionHandler.currentActor.maxHp = 300;
                        save.energy = 300;
                        save.maxEnergy = 300;

                        this.battleScreen.setGameSpeed(this.textDrawer.progress.width);

                        for (int i = 0; i < 30; i++)
                            save.skillLevels[i] = 0;
                        save.skillLevels[0] = 1;
                        save.equippedSkills[0][0] = 0;
                        save.equippedSkills[0][1] = -1;
                        save.equippedSkills[0][2] = -1;

                        save.skillLevels[10] = 1;
                        save.equippedSkills[1][0] = 10;
                        save.equippedSkills[1][1] = -1;
                        save.equippedSkills[1][2] = -1;

                        save.skillLevels[20] = 1;
                        save.equippedSkills[2][0] = 20;
                        save.equippedSkills[2][1] = -1;
                        save.equippedSkills[2][2] = -1;

                        save.slotCount = 4;

                        this.actionHandler.clearEffects(this.actionHandler.currentActor);
                        this.effectController.stopEffects(this.actionHandler.currentActor);
                        this.battleScreen.resetHeroes();
                        this.actionHandler.loadSkillTable(this.actionHandler.currentActor);

                        this.messageDialog.drawDialog();

                        // 重新绑定所有角色名称和技能名称
                        for (int i = 0; i < 3; i++) {
                            this.spriteLoader.loadSprite("hero", i, this.actionHandler.weaponSprites[i]);
                        }
                        for (int i = 0; i < 3; i++) {
                            for (int j = 0; j < 3; j++) {
                                SaveData2 data2 = (SaveData2) this.actionHandler.currentActor.data;
                                if (data2.equippedSkills[i][j] >= 0) {
                                    int skillId = data2.equippedSkills[i][j];
                                    this.spriteLoader.loadSprite("heroskill", data2.equippedSkills[i][j], this.actionHandler.skillSprites[skillId]);
                                }
                            }
                        }
                        this.actionHandler.selectWeapon(0);

                        SaveData2 data22 = (SaveData2) this.actionHandler.currentActor.data;
                        data22.anchor.group = -1;

                        // 消息选择的初始化
                        this.battleScreen.state.choosing = false;

                        // expPool is zeroed here, after the sprites are rebound, while the other
                        // branch sets 10000 together with the other stats.
                        data22.expPool = 0;
                        // 初始化已完成的设置
                        for (int i = 0; i < 16; i++) {
                            this.game.visitedEntries[i] = false;
                        }

                        this.textDrawer.saveOptions();
                        this.textDrawer.saveAllData();
                        this.mapRenderer.setTileIds();
                        this.battleScreen.enterMap(0, 0);
                        this.game.releaseMessageDialog();
                    }
                } else {
                    // Neither branch clears running, so the script continues after type 44;
                    // runUntilBreak stops on it.
                    this.battleScreen.state.screenMode = 2;
                    this.battleScreen.state.endTime = this.cache.getLastTime();
                }
                break;
            case 45:
                // Fast-forward skips the emoticon but still pauses. tickScene's case 45 clears
                // emoticon.active and resumes when advanceCursorOnce returns true for the emoticon
                // cursor.
                if (!fastForward)
                    this.emoticonView.showEmoticon(this.game.scriptActor, (byte) args[0]);
                this.running = false;
                this.skipSeek = true;
                break;
            case 46:
                // Types 46 and 47 fix and free the camera. A fixed camera stops types 26 and 42,
                // and tickScene's cases 32, 57 and default, from moving it.
                this.game.cameraFixed = true;
                break;
            case 47:
                this.game.cameraFixed = false;
                break;
            case 48:
                // Sets eventPending without sending any action.
                this.game.eventPending = true;
                break;
            case 49:
                // tickScene resumes once eventPending is false, then puts the current actor's
                // state slot into state 1. commandBusy stays false while 49 is current.
                this.running = false;
                this.skipSeek = true;
                break;
            case 52:
                if (!fastForward) {
                    // Arguments 0, 1 and 2 press key codes 42, 48 and 35 on the action handler;
                    // other values press nothing. tickScene's case 52 then waits while the save
                    // anchor's group is above 0.
                    switch (args[0]) {
                        case 0:
                            this.actionHandler.onKeyPressed(42);
                            break;
                        case 1:
                            this.actionHandler.onKeyPressed(48);
                            break;
                        case 2:
                            this.actionHandler.onKeyPressed(35);
                            break;
                    }
                }
                this.running = false;
                this.skipSeek = true;
                break;
            case 54:
                // Unlike type 27, the timer starts whatever fastForward is.
                this.game.resetTimer(this.game.timer);
                this.game.waitTime = args[0];
                this.running = false;
                this.skipSeek = true;
                break;
            case 55:
                // State 9 is set on scriptActor's category and state slot, and tickScene waits for
                // its AmountRecord to report done.
                this.effectDispatcher.changeState(this.game.scriptActor.category, this.game.scriptActor.stateSlot, 9);
                this.running = false;
                this.skipSeek = true;
                break;
            case 56:
                // tickScene's case 56 sets a black pending colour at fadeStep 0 and a white one at
                // 1. It resumes when fadeStep passes 35, which is the 36th tick when counting from
                // 0.
                this.game.messageState = 0;
                this.game.label = this.currentCommand().label;
                this.running = false;
                this.skipSeek = true;
                break;
            case 57:
                // Behaves like type 32, except that tickScene's case 57 sends no action code 4
                // when isBehind returns true.
                moveType = args[0];
                if (fastForward) {
                    this.battleField.setPosition(this.game.scriptActor, args[0],
                        this.game.scriptActor.tilePos.second);
                } else {
                    IndexHolder holder = new IndexHolder(moveType);
                    this.effectHelper.resolveAction(null, this.game.scriptActor, 3, holder);
                }
                this.running = false;
                this.skipSeek = true;
                break;
            case 58:
                // tickScene raises indexHolder.index by 1 per frame up to 32, without resetting it
                // first, then zeroes fadeStep and resumes.
                this.running = false;
                this.skipSeek = true;
                break;
            case 59:
                // From 0, tickScene counts to 32 over 32 ticks and resumes on the 33rd, resetting
                // the index to 0.
                this.game.indexHolder.index = 0;
                this.running = false;
                this.skipSeek = true;
                break;
            case 60:
                // tickScene resumes once indexHolder.index reaches the label's length, so an empty
                // label resumes on the first tick.
                this.game.indexHolder.index = 0;
                this.game.label = this.currentCommand().label;
                this.running = false;
                this.skipSeek = true;
                break;
            case 61:
                // Starts the rise-and-fall in tickScene's case 61 from 0, with the label text set.
                this.game.fadingIn = true;
                this.game.indexHolder.index = 0;
                this.game.label = this.currentCommand().label;
                this.running = false;
                this.skipSeek = true;
                break;
            case 62:
                // Does not pause; it sets screenMode 4, resets the fade and message state, and
                // loads the dialog texts.
                this.battleScreen.state.screenMode = 4;
                this.game.fadingIn = true;
                this.game.indexHolder.index = 0;
                this.game.messageState = 0;
                this.battleScreen.loadDialogTexts();
                break;
        }
    }

    /**
     * 保存当前脚本命令的临时参数。
     *
     * @param args 要缓存的命令参数。
     */
    public void saveTempArgs(int[] args) {
        // tempArgs is sized by this command's argument count but filled up to savedArgCount, so
        // savedArgCount must not exceed that count.
        this.tempArgs = new int[this.getCommandArgCount()];
        for (int i = 0; i < this.savedArgCount; i++) {
            this.tempArgs[i] = args[i];
        }
    }

    /**
     * 保存当前脚本命令的参数。
     *
     * @param args 要缓存的命令参数。
     */
    public void saveArgs(int[] args) {
        // The count comes from the current command, so args must be that command's own argument
        // array.
        this.savedArgCount = this.getCommandArgCount();
        this.savedArgs = new int[this.savedArgCount];
        for (int i = 0; i < this.savedArgCount; i++) {
            this.savedArgs[i] = args[i];
        }
    }

    /**
     * 每帧更新当前正在等待的脚本命令，完成后继续运行脚本。
     *
     * @return 命令的状态标志。
     */
    public boolean tickScene() {
        // Called once per frame. Each case polls the paused command in game.commandType and calls
        // runCommands when it is done, which resumes after it because skipSeek is set.
        boolean updateScene = true;
        // Same busy test as in executeCommand, applied here to the paused type itself.
        if (this.game.commandType != 28
                && this.game.commandType != 49
                && this.game.commandType != 54
                && this.game.commandType != 0) {
            this.game.commandBusy = true;
        } else {
            this.game.commandBusy = false;
        }
        switch (this.game.commandType) {
            // Nothing is done per frame for these types.
            case 20:
            case 21:
            case 22:
            case 23:
            case 29:
            case 31:
            case 46:
            case 47:
                break;
            case 24:
                if (this.mapRenderer.stepCamera(this.mapRenderer.layout.cameraTargetX,
                        this.mapRenderer.layout.cameraTargetY, 32)) {
                    this.runCommands(
                        this.textDrawer.options.slot,
                        0, false);
                }
                break;
            case 25:
                this.battleScreen.setPendingColor(0);
                this.battleScreen.state.fadeStep++;
                if (this.battleScreen.state.fadeStep > 4)
                    this.battleScreen.state.fadeStep = 4;
                break;
            case 27:
            case 54:
                if (this.game.checkTimer(this.game.timer, this.game.waitTime)) {
                    this.game.waitTime = 0;
                    this.runCommands(
                        this.textDrawer.options.slot,
                        0, false);
                }
                updateScene = true;
                break;
            case 28:
                // For example, an index of 0 waits until countCombatants returns 0. Pixel buffers
                // and the image cache are released before resuming.
                if (this.battleField.countCombatants() <= this.game.indexHolder.index) {
                    this.painter.pixelBuffer = null;
                    this.game.pixelCache = null;
                    this.imageCache.releaseAll();

                    // The index is zeroed before runCommands because the resumed commands may set
                    // it again. runCommands runs synchronously up to the next pause, so the state
                    // change below applies after those commands.
                    this.game.indexHolder.index = 0;
                    this.runCommands(
                        this.textDrawer.options.slot,
                        0, false);
                    FrameContext activeUnit = this.actionHandler.currentActor;
                    this.effectDispatcher.changeState(activeUnit.category, activeUnit.stateSlot, 1);
                }
                break;
            case 30:
                // Uses the sprite for scriptActor's typeId with the actor's own cursor, and
                // resumes when advanceCursorOnce returns true.
                if (this.spriteLoader.advanceCursorOnce(
                        this.battleField.units.sprites[this.game.scriptActor.typeId],
                        this.game.scriptActor.cursor)) {
                    this.runCommands(
                        this.textDrawer.options.slot,
                        0, false);
                }
                break;
            case 32:
                if (!this.game.cameraFixed)
                    this.battleField.followUnit(this.game.scriptActor.self);
                // When isBehind returns true, action code 4 goes to scriptActor before resuming;
                // updateScene is true either way.
                if (this.battleField.isBehind(this.game.scriptActor,
                        this.game.scriptActor.targetColumn)) {
                    this.effectHelper.resolveAction(null, this.game.scriptActor, 4, null);
                    this.runCommands(
                        this.textDrawer.options.slot,
                        0, false);
                }
                updateScene = true;
                break;
            case 33:
            {
                // From 2 in steps of 2, fifteen frames reach 32, and the next one clamps and turns
                // fadingIn off. The value then falls 30, 28 … 2, and the frame that would go below
                // 2 releases keys 221 to 225 and resumes.
                if (this.game.fadingIn) {
                    this.game.indexHolder.index += 2;
                    if (this.game.indexHolder.index > 32) {
                        this.game.indexHolder.index = 32;
                        this.game.fadingIn = false;
                    }
                } else {
                    this.game.indexHolder.index -= 2;
                    if (this.game.indexHolder.index < 2) {
                        this.game.indexHolder.index = 2;

                        this.imageCache.releaseByKey(221);
                        this.imageCache.releaseByKey(222);
                        this.imageCache.releaseByKey(223);
                        this.imageCache.releaseByKey(224);
                        this.imageCache.releaseByKey(225);

                        this.runCommands(
                            this.textDrawer.options.slot,
                            -1, false);
                    }
                }
                break;
            }
            case 37: {
                // waitTime is decremented before the test, so a value of 0 or less resumes on the
                // first tick.
                this.game.waitTime--;
                if (this.game.waitTime <= 0) {
                    this.runCommands(
                        this.textDrawer.options.slot,
                        0, false);
                }
                break;
            }
            case 39: {
                // With fadingIn false nothing changes, so the pause holds until something sets it.
                if (this.game.fadingIn) {
                    this.game.indexHolder.index += 5;
                    if (this.game.indexHolder.index > 32) {
                        this.game.fadingIn = false;
                        this.game.indexHolder.index = 0;
                        this.runCommands(
                            this.textDrawer.options.slot,
                            0, false);
                    }
                }
                break;
            }
            case 45: {
                // Uses the shared emoticonSprite with the actor's emoticon cursor.
                if (this.spriteLoader.advanceCursorOnce(
                        this.battleField.units.emoticonSprite,
                        this.game.scriptActor.emoticon.cursor)) {
                    this.game.scriptActor.emoticon.active = false;
                    this.runCommands(
                        this.textDrawer.options.slot,
                        0, false);
                }
                break;
            }
            case 49: {
                // The state change runs after the resumed commands reach their next pause.
                if (!this.game.eventPending) {
                    this.runCommands(
                        this.textDrawer.options.slot,
                        0, false);
                    this.effectDispatcher.changeState(this.actionHandler.currentActor.category, this.actionHandler.currentActor.stateSlot, 1);
                }
                break;
            }
            case 52: {
                SaveData2 save = (SaveData2) this.actionHandler.currentActor.data;
                // A positive group plays effectSprites[6] over a black pending colour with
                // choosing set. When it finishes, choosing is cleared, the group becomes -1 and
                // the script resumes. A group of 0 or less resumes at once.
                if (save.anchor.group > 0) {
                    this.battleScreen.state.choosing = true;

                    int colour = this.painter.packRgb565Direct(0, 0, 0);
                    this.battleScreen.setPendingColor(colour);
                    ItemRecord effectSprite = this.battleScreen.state.effectSprites[6];
                    if (this.spriteLoader.advanceCursorOnce(effectSprite, save.anchor)) {
                        this.battleScreen.state.choosing = false;
                        save.anchor.group = -1;
                        this.runCommands(
                            this.textDrawer.options.slot,
                            0, false);
                    }
                } else
                    this.runCommands(
                        this.textDrawer.options.slot,
                        0, false);
                break;
            }
            case 55: {
                // The active unit's data must be an AmountRecord here.
                if (((AmountRecord) this.game.scriptActor.data).done) {
                    this.game.scriptActor.isAlive = false;
                    this.runCommands(
                        this.textDrawer.options.slot,
                        0, false);
                    // These are set after runCommands, so they replace whatever the resumed
                    // commands set.
                    this.game.indexHolder.index = 0;
                    this.game.messageState = 1;
                }
                break;
            }
            case 56: {
                // Colour is set only at fadeStep 0 (black) and 1 (white); other steps just count
                // up. updateScene is false on every frame of this case.
                switch (this.battleScreen.state.fadeStep) {
                case 0: {
                    int colour = this.painter.packRgb565Direct(0, 0, 0);
                    this.battleScreen.setPendingColor(colour);
                    break;
                }
                case 1: {
                    int colour = this.painter.packRgb565Direct(255, 255, 255);
                    this.battleScreen.setPendingColor(colour);
                    break;
                }
                }
                this.battleScreen.state.fadeStep++;
                if (this.battleScreen.state.fadeStep > 35) {
                    this.battleScreen.state.fadeStep = 0;
                    this.runCommands(
                        this.textDrawer.options.slot,
                        0, false);
                }
                updateScene = false;
                break;
            }
            case 57:
            {
                if (!this.game.cameraFixed)
                    this.battleField.followUnit(this.game.scriptActor.self);
                // updateScene is false only on the frame that resumes.
                if (this.battleField.isBehind(
                        this.game.scriptActor,
                        this.game.scriptActor.targetColumn)) {
                    updateScene = false;
                    this.runCommands(
                        this.textDrawer.options.slot,
                        0, false);
                } else
                    updateScene = true;
                break;
            }
            case 58: {
                // The frame that finds the index at 32 resets fadeStep and resumes without
                // clearing the index.
                if (this.game.indexHolder.index < 32)
                    this.game.indexHolder.index++;
                else {
                    this.battleScreen.state.fadeStep = 0;
                    this.runCommands(
                        this.textDrawer.options.slot,
                        0, false);
                }
                break;
            }
            case 59:
            {
                // Unlike case 58, this resets the index to 0 before resuming.
                if (this.game.indexHolder.index < 32)
                    this.game.indexHolder.index++;
                else {
                    this.game.indexHolder.index = 0;
                    this.runCommands(
                        this.textDrawer.options.slot,
                        0, false);
                }
                break;
            }
            case 60:
            {
                String text = this.game.label;
                // label must be non-null here, because its length is read every frame.
                if (this.game.indexHolder.index >= text.length()) {
                    this.game.indexHolder.index = 0;
                    this.runCommands(
                        this.textDrawer.options.slot,
                        0, false);
                }
                break;
            }
            case 61: {
                // Rises to 32 while fadingIn is set, then falls. Only the falling side resumes, when
                // the value drops below 0, and progress is then saved.
                if (this.game.fadingIn) {
                    this.game.indexHolder.index++;
                    if (this.game.indexHolder.index > 32) {
                        this.game.indexHolder.index = 32;
                        this.game.fadingIn = false;
                    }
                } else {
                    this.game.indexHolder.index--;
                    if (this.game.indexHolder.index < 0) {
                        this.game.indexHolder.index = 0;
                        this.runCommands(
                            this.textDrawer.options.slot,
                            -1, false);

                        // The achievement check and the save follow the resumed commands, since
                        // runCommands returns only at their next pause.
                        this.achievementTracker.checkAchievement(49, 1);
                        this.textDrawer.saveAllData();
                    }
                }
                break;
            }
            default: {
                // Frames with no handled command follow the current actor unless the camera is
                // fixed or the stage is 32 or 33.
                if (!this.game.cameraFixed
                        && this.textDrawer.options.stage != 32
                        && this.textDrawer.options.stage != 33)
                    this.battleField.followUnit(this.actionHandler.currentActor);
                break;
            }
        }
        // True except on case-56 frames and on the resuming frame of case 57.
        return updateScene;
    }

    public void runUntilBreak(int block) {
        // Runs with fastForward true, so pausing commands skip their animations. Stops once
        // the current type is 28, 49, 39 or 44, or the block has ended (type 0).
        while (this.game.commandType != 28
                && this.game.commandType != 49
                && this.game.commandType != 39
                && this.game.commandType != 44
                && this.game.commandType != 0) {
            // The first pass seeks label block + 1 unless skipSeek is set; after a pause, skipSeek
            // makes the next pass resume in place. If commandType already holds one of the stop
            // types, nothing runs.
            this.runCommands(block, 0, true);
        }
    }
}
